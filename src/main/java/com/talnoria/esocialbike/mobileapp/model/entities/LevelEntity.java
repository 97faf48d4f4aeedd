/*
 * Holds the numbers of one level, a level number and several xp values, with getters and setters
 * only; Gson fills it from JSON, and four fields take their values from keys whose names differ
 * from the field names.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * LevelEntity class is the representation of a class
 * useful to map the entity LevelEntity
 */
public class LevelEntity
{
    @SerializedName("levelNumber")
    private Integer number;

    /**
     * The JSON key is singular, xpAchievement, while the field and its accessors are plural;
     * renaming the field does not change the key.
     */
    @SerializedName("xpAchievement")
    private Integer xpAchievements;

    /**
     * xpCo2, xpHour and xpShare have no annotation, so their JSON keys must match the field names
     * exactly.
     */
    private Integer xpCo2;

    private Integer xpHour;

    @SerializedName("xpGapBottom")
    private Integer xpLowerGap;

    private Integer xpShare;

    @SerializedName("xpGapTop")
    private Integer xpUpperGap;

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Integer getXpAchievements() {
        return xpAchievements;
    }

    public void setXpAchievements(Integer xpAchievements) {
        this.xpAchievements = xpAchievements;
    }

    public Integer getXpCo2() {
        return xpCo2;
    }

    public void setXpCo2(Integer xpCo2) {
        this.xpCo2 = xpCo2;
    }

    public Integer getXpHour() {
        return xpHour;
    }

    public void setXpHour(Integer xpHour) {
        this.xpHour = xpHour;
    }

    public Integer getXpLowerGap() {
        return xpLowerGap;
    }

    public void setXpLowerGap(Integer xpLowerGap) {
        this.xpLowerGap = xpLowerGap;
    }

    public Integer getXpShare() {
        return xpShare;
    }

    public void setXpShare(Integer xpShare) {
        this.xpShare = xpShare;
    }

    public Integer getXpUpperGap() {
        return xpUpperGap;
    }

    public void setXpUpperGap(Integer xpUpperGap) {
        this.xpUpperGap = xpUpperGap;
    }
}
