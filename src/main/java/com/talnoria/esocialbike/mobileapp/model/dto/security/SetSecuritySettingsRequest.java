/*
 * Request for updating the notification settings of the user named by userId: a phone number plus
 * email, push and SMS flags, all with plain accessors.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.security;

public class SetSecuritySettingsRequest {

    private String userId;

    /**
     * Boxed Booleans, unlike the primitive flags in SecuritySettingsResponse, so each can stay
     * null instead of false. Unboxing a null into a boolean throws NullPointerException.
     */
    private Boolean emailNotification;

    private String phoneNumber;

    private Boolean pushNotification;

    private Boolean smsNotification;

    public Boolean getEmailNotification() {
        return emailNotification;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Boolean getPushNotification() {
        return pushNotification;
    }

    public Boolean getSmsNotification() {
        return smsNotification;
    }

    public String getUserId() {
        return userId;
    }

    public void setEmailNotification(Boolean emailNotification) {
        this.emailNotification = emailNotification;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPushNotification(Boolean pushNotification) {
        this.pushNotification = pushNotification;
    }

    public void setSmsNotification(Boolean smsNotification) {
        this.smsNotification = smsNotification;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
