/*
 * Plain bean for one support contact in a crash request: two user ids, a name, a surname, an image
 * link and a confirmation flag, each returned and overwritten as is.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.crash;

public class CrashSupportContactDTO {
    /**
     * Boxed, so it can be null as well as true or false; unboxing a null into a boolean throws
     * NullPointerException.
     */
    private Boolean confirmed;

    private String crashUserId;

    private String imageLink;

    private String name;

    private String supportUserId;

    private String surname;

    public Boolean getConfirmed() {
        return confirmed;
    }

    public String getCrashUserId() {
        return crashUserId;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getName() {
        return name;
    }

    public String getSupportUserId() {
        return supportUserId;
    }

    public String getSurname() {
        return surname;
    }

    public void setConfirmed(Boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setCrashUserId(String crashUserId) {
        this.crashUserId = crashUserId;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSupportUserId(String supportUserId) {
        this.supportUserId = supportUserId;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }
}
