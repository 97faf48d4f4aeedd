package com.talnoria.esocialbike.mobileapp.model.dto.crash;

/**
 * One emergency contact of the crash-detection list, as received in
 * {@link CrashContactResponse}. The getters give what the contact row and its action sheet show
 * (id, type, name, picture, phone number, phone-call flag).
 */
public class CrashContactDTO {

    /**
     * Where a contact comes from. The constant name is also the last path segment of the
     * crashContact calls, e.g. ".../FOLLOWER".
     */
    public enum CrashUserType {
        /** An app user picked from the followers tab. */
        FOLLOWER,
        /** A phone-book contact. */
        CONTACT
    }

    private String crashUserId;

    private CrashUserType userType;

    private String name;

    private String surname;

    private String imageLink;

    private String phoneNumber;

    /**
     * Boolean rather than boolean, so an absent value stays null. isCallUser treats null as false.
     */
    private Boolean callUser;

    public String getCrashUserId() {
        return crashUserId;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSurname() {
        return surname;
    }

    public CrashUserType getUserType() {
        return userType;
    }

    /**
     * True when this contact is the one phoned on a crash.
     */
    public boolean isCallUser() {
        return callUser != null && callUser;
    }
}
