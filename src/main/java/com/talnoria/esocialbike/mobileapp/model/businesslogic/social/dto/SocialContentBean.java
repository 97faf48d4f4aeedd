/*
 * Describes one shared social post as parsed by Gson: its id, the author's id, names and picture,
 * the post's image and description, its kind, share time, and like and comment figures. Fields map
 * to JSON keys of the same name, except firstName, which is read from "firstname".
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SocialContentBean {

    private String contentId;

    private String authorId;

    /**
     * Counts read from the server; a missing JSON key leaves them at 0.
     */
    private int likes, comments;

    private String imageLink;

    private String contentImageLink;

    private String contentDescription;

    /**
     * Gson matches the JSON string to a constant name, so "ROUTE" becomes ROUTE. A string that
     * matches no constant yields null rather than an exception.
     */
    private ContentType contentType;

    private long shareTime;

    @SerializedName("firstname")
    private String firstName;

    private String surname;

    /**
     * Flags kept separate from the likes and comments counts above. isLike and isComment return
     * them, and a missing key leaves them false.
     */
    private boolean like, comment;

    public SocialContentBean () {
    }

    public String getAuthorId() {
        return authorId;
    }

    public int getComments() {
        return comments;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentImageLink() {
        return contentImageLink;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getImageLink() {
        return imageLink;
    }

    public int getLikes() {
        return likes;
    }

    public long getShareTime() {
        return shareTime;
    }

    public String getSurname() {
        return surname;
    }

    public boolean isComment() {
        return comment;
    }

    public boolean isLike() {
        return like;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentImageLink(String contentImageLink) {
        this.contentImageLink = contentImageLink;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Gson reads and writes these constants by name. Renaming a constant would stop the old server
     * string from parsing into it.
     */
    public enum ContentType implements Serializable {
        ACHIEVEMENT,
        ROUTE,
        BIKE,
        NEW_BIKE
    }

}
