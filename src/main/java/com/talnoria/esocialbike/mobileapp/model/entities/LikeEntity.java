/*
 * Holds one like: string ids, a username, image bytes and two block flags, and implements
 * Android's Parcelable so it can travel in a Parcel. writeToParcel writes six values in a fixed
 * order, and the Parcel constructor reads them back in that same order, with CREATOR linking the
 * two.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * LikeEntity class is the representation of a class
 * useful to map the entity LikeEntity
 */
public class LikeEntity implements Parcelable
{
    private String id;

    private String fbId;

    private String username;

    private byte[] img;

    private Boolean youBlocked;

    private Boolean youBlocker;

    /**
     * Lets callers build an empty instance and fill it through setters; every field starts as
     * null.
     */
    public LikeEntity()
    {
        super();
    }

    public String getFbId() {
        return fbId;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this object.
     */
    public byte[] getImg() {
        return img;
    }

    public String getUsername() {
        return username;
    }

    public Boolean getYouBlocked() {
        return youBlocked;
    }

    public Boolean getYouBlocker() {
        return youBlocker;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(byte[] img) {
        this.img = img;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setYouBlocked(Boolean youBlocked) {
        this.youBlocked = youBlocked;
    }

    public void setYouBlocker(Boolean youBlocker) {
        this.youBlocker = youBlocker;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(id);
        dest.writeString(fbId);
        dest.writeString(username);

        dest.writeByteArray(img);

        // A null flag is written as false; both read back as true or false, never null.
        dest.writeByte((byte) (Boolean.TRUE.equals(youBlocked)? 1 : 0));
        dest.writeByte((byte) (Boolean.TRUE.equals(youBlocker)? 1 : 0));
    }

    public LikeEntity(Parcel source) {
        id = source.readString();
        fbId = source.readString();
        username = source.readString();

        img = source.createByteArray();

        youBlocked = source.readByte() != 0;
        youBlocker = source.readByte() != 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances; newArray
     * returns an array of the given size whose slots are all null.
     */
    public static final Creator<LikeEntity> CREATOR = new Creator<LikeEntity>()
    {
        @Override
        public LikeEntity createFromParcel(Parcel source) {
            return new LikeEntity(source);
        }

        @Override
        public LikeEntity[] newArray(int size) {
            return new LikeEntity[size];
        }
    };
}
