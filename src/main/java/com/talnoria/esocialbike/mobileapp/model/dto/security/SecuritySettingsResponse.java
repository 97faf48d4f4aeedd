/*
 * Holds a user's notification settings: a phone number and email, SMS and push flags, each read
 * and written through plain accessors.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.security;

import java.io.Serializable;

/**
 * With no serialVersionUID, Java derives one from the class structure, so adding or removing
 * members makes earlier serialized copies fail to deserialize.
 */
public class SecuritySettingsResponse  implements Serializable {

    private String phoneNumber;

    /**
     * Primitive flags, so an unset value reads false.
     */
    private boolean emailNotification;

    private boolean smsNotification;

    private boolean pushNotification;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isEmailNotification() {
        return emailNotification;
    }

    public boolean isPushNotification() {
        return pushNotification;
    }

    public boolean isSmsNotification() {
        return smsNotification;
    }

    public void setEmailNotification(boolean emailNotification) {
        this.emailNotification = emailNotification;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPushNotification(boolean pushNotification) {
        this.pushNotification = pushNotification;
    }

    public void setSmsNotification(boolean smsNotification) {
        this.smsNotification = smsNotification;
    }
}
