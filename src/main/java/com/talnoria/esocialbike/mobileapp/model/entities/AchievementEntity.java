/*
 * Holds one achievement as a plain data object. Gson SerializedName annotations bind most fields
 * to JSON keys, and the getters and setters only read and write those fields, with no checks or
 * conversion. Text and image come in locked and unlocked pairs, so one entity carries both
 * variants at once.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A single achievement instance
 */
public class AchievementEntity {
    /**
     * For every annotated field here, the JSON key differs from the field name. Renaming a field
     * keeps the binding, but changing the annotation string changes which JSON key fills it.
     */
    @SerializedName("id")
    private int achId;
    @SerializedName("titleLabel")
    private String title;
    @SerializedName("lockedLabel")
    private String descriptionLocked;
    @SerializedName("unlockedLabel")
    private String descriptionUnlocked;
    @SerializedName("lockedImage")
    private String imgLocked;
    @SerializedName("unlockedImage")
    private String imgUnlocked;
    /**
     * Filled from the JSON key updateTime and held as a plain int, like insertTime.
     */
    @SerializedName("updateTime")
    private int lastUpdated;
    /**
     * isLocked, insertTime, brand and userId carry no SerializedName, so Gson binds them through
     * its field naming policy. isLocked is an int, not a boolean.
     */
    private int isLocked;
    private int insertTime;
    /**
     * The unlock rule is kept as an opaque string that nothing in this class parses.
     */
    @SerializedName("rule")
    private String unlockRule;
    private String brand;
    private String userId;

    public int getAchId() {
        return achId;
    }

    public String getBrand() {
        return brand;
    }

    public String getDescriptionLocked() {
        return descriptionLocked;
    }

    public String getDescriptionUnlocked() {
        return descriptionUnlocked;
    }

    public String getImgLocked() {
        return imgLocked;
    }

    public String getImgUnlocked() {
        return imgUnlocked;
    }

    public int getInsertTime() {
        return insertTime;
    }

    public int getIsLocked() {
        return isLocked;
    }

    public int getLastUpdated() {
        return lastUpdated;
    }

    public String getTitle() {
        return title;
    }

    public String getUnlockRule() {
        return unlockRule;
    }

    public String getUserId() {
        return userId;
    }

    public void setAchId(int achId) {
        this.achId = achId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDescriptionLocked(String descriptionLocked) {
        this.descriptionLocked = descriptionLocked;
    }

    public void setDescriptionUnlocked(String descriptionUnlocked) {
        this.descriptionUnlocked = descriptionUnlocked;
    }

    public void setImgLocked(String imgLocked) {
        this.imgLocked = imgLocked;
    }

    public void setImgUnlocked(String imgUnlocked) {
        this.imgUnlocked = imgUnlocked;
    }

    public void setInsertTime(int insertTime) {
        this.insertTime = insertTime;
    }

    public void setIsLocked(int isLocked) {
        this.isLocked = isLocked;
    }

    public void setLastUpdated(int lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnlockRule(String unlockRule) {
        this.unlockRule = unlockRule;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }



}
