/*
 * Wraps a list of InboxEntity items together with the owner's name and picture and a maxDim value,
 * all read by Gson from JSON keys set through @SerializedName.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * ListInboxEntity class is the representation of a class
 * useful to map the entity ListInboxEntity.
 */

public class ListInboxEntity
{
    /**
     * The JSON keys "name" and "userPicture" fill ownerName and ownerPicture here, whereas in each
     * InboxEntity those same keys fill its name and userPicture fields.
     */
    @SerializedName("name")
    private String ownerName;

    @SerializedName("userPicture")
    private String ownerPicture;

    @SerializedName("Inbox")
    private List<InboxEntity> listInbox;

    @SerializedName("maxDim")
    private Integer maxDim;

    public String getOwnerName() {

        return ownerName;
    }

    public void setOwnerName(String ownerName) {

        this.ownerName = ownerName;
    }

    public String getOwnerPicture() {

        return ownerPicture;
    }

    public void setOwnerPicture(String ownerPicture) {

        this.ownerPicture = ownerPicture;
    }

    public List<InboxEntity> getListInbox() {
        return listInbox;
    }

    public void setListInbox(List<InboxEntity> listInbox) {
        this.listInbox = listInbox;
    }

    public Integer getMaxDim() {
        return maxDim;
    }

    public void setMaxDim(Integer maxDim) {
        this.maxDim = maxDim;
    }
}
