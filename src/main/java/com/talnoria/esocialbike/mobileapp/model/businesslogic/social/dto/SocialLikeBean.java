/*
 * Describes one user listed against a post's likes, as Gson parses it: user id, names, picture
 * link and a following flag. firstName is read from the JSON key "firstname", and the other fields
 * use their own names. Missing keys leave null or false.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

public class SocialLikeBean {

    @SerializedName("firstname")
    private String firstName;

    private String surname;

    private String userId;

    private String imageLink;

    /**
     * Returned by isFollowing; false when the key is absent.
     */
    private boolean following;

    public SocialLikeBean() {
    }

    public String getFirstName() {
        return firstName;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getSurname() {
        return surname;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
