/*
 * Holds one comment as Gson reads it from the social server's JSON: the author's id, names and
 * picture link, the comment text and two timestamps. Gson builds an instance through the public
 * no-argument constructor and fills each field from the JSON key of the same name. Fields whose
 * key is missing keep Java defaults: null for the strings and 0 for the timestamps.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

public class SocialCommentBean {

    private String commentId;

    /**
     * The server sends the lowercase key "firstname", so removing this annotation would leave
     * firstName null after parsing. Renaming the Java field alone would not affect parsing.
     */
    @SerializedName("firstname")
    private String firstName;

    private String surname;

    private String userId;

    private String imageLink;

    private String commentText;

    private long creationTimestamp;

    private long updateTimestamp;

    public SocialCommentBean() {
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommentText() {
        return commentText;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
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

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setCreationTimestamp(long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
