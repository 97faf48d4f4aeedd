/*
 * Carries one shared entry that combines achievement, bike and user details with a share date and
 * like and comment counts, and lets Android pass it between components as a Parcelable. An
 * instance is filled through the no-argument constructor and the setters, then flattened by
 * writeToParcel. CREATOR rebuilds it through the Parcel constructor, which reads the values back
 * in exactly the order they were written.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ExploreEntity implements Parcelable {
	private Integer id;
	private Integer type;
	private String achTitle;
	private String achUnlockedImage;
	private String achUnlockedDescription;
	private String bikePurchaseDate;
	private String bikeName;
	private String bikeImage;
	private String bikeBrand;
	private Integer time;
	private Float km;
	private Integer nrComment;
	private Integer nrLike;
	private Integer youLike;
	private Long shareDate;
	private Integer userId;
	private String username;
	private String name;
	private String surname;
	private String email;
	private String fbId;
	private Integer maxDim;

	/**
	 * Leaves every field null so the instance can be filled through the setters.
	 */
	public ExploreEntity() {

	}

	public String getAchTitle() {
		return achTitle;
	}

	public String getAchUnlockedDescription() {
		return achUnlockedDescription;
	}

	public String getAchUnlockedImage() {
		return achUnlockedImage;
	}

	public String getBikeBrand() {
		return bikeBrand;
	}

	public String getBikeImage() {
		return bikeImage;
	}

	public String getBikeName() {
		return bikeName;
	}

	public String getBikePurchaseDate() {
		return bikePurchaseDate;
	}

	public String getEmail() {
		return email;
	}

	public String getFbId() {
		return fbId;
	}

	public Integer getId() {
		return id;
	}

	public Float getKm() {
		return km;
	}

	public Integer getMaxDim() {
		return maxDim;
	}

	public String getName() {
		return name;
	}

	public Integer getNrComment() {
		return nrComment;
	}

	public Integer getNrLike() {
		return nrLike;
	}

	public Long getShareDate() {
		return shareDate;
	}

	public String getSurname() {
		return surname;
	}

	public Integer getTime() {
		return time;
	}

	public Integer getType() {
		return type;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public Integer getYouLike() {
		return youLike;
	}

	public void setAchTitle(String achTitle) {
		this.achTitle = achTitle;
	}

	public void setAchUnlockedDescription(String achUnlockedDescription) {
		this.achUnlockedDescription = achUnlockedDescription;
	}

	public void setAchUnlockedImage(String achUnlockedImage) {
		this.achUnlockedImage = achUnlockedImage;
	}

	public void setBikeBrand(String bikeBrand) {
		this.bikeBrand = bikeBrand;
	}

	public void setBikeImage(String bikeImage) {
		this.bikeImage = bikeImage;
	}

	public void setBikeName(String bikeName) {
		this.bikeName = bikeName;
	}

	public void setBikePurchaseDate(String bikePurchaseDate) {
		this.bikePurchaseDate = bikePurchaseDate;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setKm(Float km) {
		this.km = km;
	}

	public void setMaxDim(Integer maxDim) {
		this.maxDim = maxDim;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNrComment(Integer nrComment) {
		this.nrComment = nrComment;
	}

	public void setNrLike(Integer nrLike) {
		this.nrLike = nrLike;
	}

	public void setShareDate(Long shareDate) {
		this.shareDate = shareDate;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setTime(Integer time) {
		this.time = time;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setYouLike(Integer youLike) {
		this.youLike = youLike;
	}

	@Override
	public int describeContents() {
		// Returning zero declares that the flattened data contains no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The boxed numbers are unboxed by writeInt, writeFloat and writeLong, so id, type, time,
		// km, nrComment, nrLike, youLike, shareDate, userId and maxDim must all be non-null here,
		// or a NullPointerException is thrown. The string fields may be null, because writeString
		// accepts null. This sequence of writes is the data layout and must match the Parcel
		// constructor field for field.
		out.writeInt(this.id);
		out.writeInt(this.type);
		out.writeString(this.achTitle);
		out.writeString(this.achUnlockedImage);
		out.writeString(this.achUnlockedDescription);
		out.writeString(this.bikePurchaseDate);
		out.writeString(this.bikeName);
		out.writeString(this.bikeImage);
		out.writeString(this.bikeBrand);
		out.writeInt(this.time);
		out.writeFloat(this.km);
		out.writeInt(this.nrComment);
		out.writeInt(this.nrLike);
		out.writeInt(this.youLike);
		out.writeLong(this.shareDate);
		out.writeInt(this.userId);
		out.writeString(this.username);
		out.writeString(this.name);
		out.writeString(this.surname);
		out.writeString(this.email);
		out.writeString(this.fbId);
		out.writeInt(this.maxDim);
	}

	/**
	 * Parcelable requires this field so the framework can rebuild single instances and arrays of
	 * this class from a Parcel.
	 */
	public static final Parcelable.Creator<ExploreEntity> CREATOR = new Parcelable.Creator<ExploreEntity>() {
		public ExploreEntity createFromParcel(Parcel in) {
			return new ExploreEntity(in);
		}

		// Returns an array whose slots are all null, sized for the framework to fill.
		public ExploreEntity[] newArray(int size) {
			return new ExploreEntity[size];
		}
	};

	/**
	 * Reads fields in the same sequence that writeToParcel wrote them. Adding or reordering a
	 * field on only one side would shift every later value into the wrong field, or make reads
	 * fail with a type mismatch. After reading, every numeric field is non-null.
	 */
	public ExploreEntity(Parcel in) {
		this.id = in.readInt();
		this.type = in.readInt();
		this.achTitle = in.readString();
		this.achUnlockedImage = in.readString();
		this.achUnlockedDescription = in.readString();
		this.bikePurchaseDate = in.readString();
		this.bikeName = in.readString();
		this.bikeImage = in.readString();
		this.bikeBrand = in.readString();
		this.time = in.readInt();
		this.km = in.readFloat();
		this.nrComment = in.readInt();
		this.nrLike = in.readInt();
		this.youLike = in.readInt();
		this.shareDate = in.readLong();
		this.userId = in.readInt();
		this.username = in.readString();
		this.name = in.readString();
		this.surname = in.readString();
		this.email = in.readString();
		this.fbId = in.readString();
		this.maxDim = in.readInt();
	}

}
