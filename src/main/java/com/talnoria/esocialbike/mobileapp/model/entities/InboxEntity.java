/*
 * Holds one inbox record as plain fields with getters and setters and no logic: identity, owner
 * and user details, message text, a creation date kept as an unparsed string, and a blacklist
 * flag. There is no constructor beyond the default, so every field starts as null and stays null
 * until its setter runs. ListInboxEntity carries a list of these under its "Inbox" key.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * InboxEntity class is the representation of a class
 * useful to map the entity InboxEntity
 */
public class InboxEntity
{
    private String ownerName;

    private String ownerPicture;

    private Integer id;

    private String type;

    private String brand;

    private String gruppo;

    private String name;

    private String message;

    private Integer maxDimension;

    private String userPicture;

    private String creationDate;

    /**
     * Boxed Boolean, so it may be null; unboxing it in a condition such as if
     * (entity.getBlacklist()) throws NullPointerException when it was never set.
     */
    private Boolean blacklist;

    public Boolean getBlacklist() {

        return blacklist;
    }

    public void setBlacklist(Boolean blacklist) {

        this.blacklist = blacklist;
    }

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

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getGruppo() {
        return gruppo;
    }

    public void setGruppo(String gruppo) {
        this.gruppo = gruppo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getMaxDimension() {
        return maxDimension;
    }

    public void setMaxDimension(Integer maxDimension) {
        this.maxDimension = maxDimension;
    }

    public String getUserPicture() {
        return userPicture;
    }

    public void setUserPicture(String userPicture) {
        this.userPicture = userPicture;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }
}
