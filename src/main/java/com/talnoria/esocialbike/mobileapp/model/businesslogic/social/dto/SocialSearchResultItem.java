/*
 * Holds one person returned by a people search, filled by Gson from the keys named in the
 * annotations; for example, "imageLink" goes into profileImageUrl and "firstname" into name.
 * getDescription joins name and surname for display. The following, pending and privateProfile
 * flags are exposed through getters and setters.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing the result-item list from the Social-Server API, for people searching
 */

public class SocialSearchResultItem {

    @SerializedName ("userId")
    private String userId;

    @SerializedName ("imageLink")
    private String profileImageUrl;

    @SerializedName ("firstname")
    private String name;

    @SerializedName ("surname")
    private String surname;

    @SerializedName ("following")
    private boolean following;

    @SerializedName ("pending")
    private boolean pending;

    @SerializedName("privateProfile")
    private boolean privateProfile;

    /**
     * Builds an item in code; privateProfile is not a parameter and stays false. The class has no
     * no-argument constructor, so Gson creates parsed items without running this one and sets
     * their fields directly from the JSON.
     */
    public SocialSearchResultItem (String userId, String profileImageUrl,
                                   String name, String surname,
                                   boolean following, boolean pending) {
        this.userId = userId;
        this.profileImageUrl = profileImageUrl;
        this.name = name;
        this.surname = surname;
        this.following = following;
        this.pending = pending;
    }

    /**
     * Returns name alone when surname is null; otherwise it returns name, a space and surname. For
     * name "A" and surname "B" the result is "A B".
     */
    public String getDescription () {
        String description = name;
        if (surname != null) description = description.concat(" ").concat(surname);
        return description;
    }

    public String getName () {
        return name;
    }

    public String getProfileImageUrl () {
        return profileImageUrl;
    }

    public String getSurname () {
        return surname;
    }

    public String getUserId () {
        return userId;
    }

    public boolean isFollowing () {
        return following;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isPrivateProfile(){ return  this.privateProfile; }

    public void setFollowing (boolean following) {
        this.following = following;
    }

    public void setName (String name) {
        this.name = name;
    }

    public void setPending(boolean pending){ this.pending = pending; }

    public void setPrivateProfile(boolean privateProfile){ this.privateProfile= privateProfile; }

    public void setProfileImageUrl (String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setSurname (String surname) {
        this.surname = surname;
    }

    public void setUserId (String userId) {
        this.userId = userId;
    }

    /**
     * Lists userId, profile image URL, name, surname and following; pending and privateProfile are
     * not included.
     */
    @Override
    public String toString () {
        return "SocialSearchResultItem{" +
                "userId='" + userId + '\'' +
                ", profileImageUrl='" + profileImageUrl + '\'' +
                ", name='" + name + '\'' +
                ", surname='" + surname + '\'' +
                ", following=" + following +
                '}';
    }

}
