/*
 * Holds one notification as plain fields with getters and setters: string ids and texts, dates
 * kept as unparsed strings, an int type code, raw image bytes beside an image link string, and
 * three boolean flags. Nothing here links fields to each other; for example, setting image leaves
 * imageLink as it was, and the int type is stored without any check against a set of codes.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * NotificationEntity class is the representation of a class
 * useful to map the entity NotificationEntity
 */
public class NotificationEntity
{
    private String id;

    private String creationDate;

    private String achDescription;

    private String achTitle;

    private String achIcon;

    private String userStatusOwnerUsername;

    private String msg;

    /**
     * download, youBlocked and youBlocker are primitive booleans that start as false and can never
     * be null, unlike the Boolean flags of LikeEntity.
     */
    private boolean download;

    private int type;

    private String purchaseDate;

    /**
     * The array is stored and returned by reference, so a caller that changes the bytes after
     * setImage or getImage changes this object's image too.
     */
    private byte[] image;

    private String imageLink;

    private String userId;

    private String contentId;

    private String userStatusOwnerId;

    private boolean youBlocked;

    private boolean youBlocker;

    public String getAchDescription() {
        return achDescription;
    }

    public String getAchIcon() {
        return achIcon;
    }

    public String getAchTitle() {
        return achTitle;
    }

    public String getContentId() {
        return contentId;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getId() {
        return id;
    }

    public byte[] getImage() {
        return image;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getMsg() {
        return msg;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserStatusOwnerId() {
        return userStatusOwnerId;
    }

    public String getUserStatusOwnerUsername() {
        return userStatusOwnerUsername;
    }

    /**
     * Uses the get prefix for a boolean flag while download uses isDownload; code that finds
     * accessors by name must expect both forms.
     */
    public boolean getYouBlocked() {
        return youBlocked;
    }

    public boolean getYouBlocker() {
        return youBlocker;
    }

    public boolean isDownload() {
        return download;
    }

    public void setAchDescription(String achDescription) {
        this.achDescription = achDescription;
    }

    public void setAchIcon(String achIcon) {
        this.achIcon = achIcon;
    }

    public void setAchTitle(String achTitle) {
        this.achTitle = achTitle;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserStatusOwnerId(String userStatusOwnerId) {
        this.userStatusOwnerId = userStatusOwnerId;
    }

    public void setUserStatusOwnerUsername(String userStatusOwnerUsername) {
        this.userStatusOwnerUsername = userStatusOwnerUsername;
    }

    /**
     * Overwrites the flag on each call; nothing here keeps youBlocked and youBlocker consistent
     * with each other.
     */
    public void setYouBlocked(boolean youBlocked) {
        this.youBlocked = youBlocked;
    }

    public void setYouBlocker(boolean youBlocker) {
        this.youBlocker = youBlocker;
    }
}
