/*
 * Holds the presentation data for one screen in eight string fields. Each field is written and
 * read through a plain setter and getter with no checks, so a field stays null until its setter
 * runs.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

public class ScreenPresentationDTO {

    private String customVersion;

    private String description;

    private String feature;

    private String iconLink;

    private String imageLink;

    private String screenId;

    private String screenType;

    private String title;

    /**
     * Getters return the stored reference unchanged and fill in no default value.
     */
    public String getCustomVersion() {
        return customVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getFeature() {
        return feature;
    }

    public String getIconLink() {
        return iconLink;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getScreenId() {
        return screenId;
    }

    public String getScreenType() {
        return screenType;
    }

    public String getTitle() {
        return title;
    }


    /**
     * Setters accept null or empty strings and overwrite whatever was stored before.
     */
    public void setCustomVersion(String customVersion) {
        this.customVersion = customVersion;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
