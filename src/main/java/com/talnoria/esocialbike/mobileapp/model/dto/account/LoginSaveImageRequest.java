/*
 * Carries a user id, an image string and a social media flag through plain getters and setters
 * with no checks. The flag is false until it is set.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.account;

public class LoginSaveImageRequest {

    private String userId;
    private String image;
    private boolean socialMedia;

    public String getImage() {
        return image;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isSocialMedia() {
        return socialMedia;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSocialMedia(boolean socialMedia) {
        this.socialMedia = socialMedia;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
