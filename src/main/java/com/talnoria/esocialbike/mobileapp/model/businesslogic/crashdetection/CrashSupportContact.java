package com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection;

import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashSupportContactDTO;

/**
 * A user who asked the current user to be one of their crash-detection contacts, as shown in the
 * list of received requests.
 */
public class CrashSupportContact {

    private final String crashUserId;
    private final String name;
    private final String surname;
    private final String imageLink;
    private final boolean confirmed;

    /**
     * Built from one entry of the server's received-requests list; a missing confirmed flag counts
     * as not confirmed.
     */
    public CrashSupportContact(CrashSupportContactDTO dto) {
        this.crashUserId = dto.getCrashUserId();
        this.name = dto.getName();
        this.surname = dto.getSurname();
        this.imageLink = dto.getImageLink();
        this.confirmed = Boolean.TRUE.equals(dto.getConfirmed());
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

    public String getSurname() {
        return surname;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
