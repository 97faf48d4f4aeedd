/*
 * Carries a bike's lock status as raw text plus an antitheft flag, and turns the text into a
 * LockState on read. No setters exist, so the fields are filled only by reflection or keep their
 * defaults.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.security;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;

public class BikeStatusDTO {

    private String lockStatus;

    private boolean isAntitheftOn;

    /**
     * Compares case-sensitively with each constant's toString(). Null or any other text gives
     * INVALID; for example, a trailing space makes otherwise matching text INVALID.
     */
    public SecurityLogic.LockState getLockStatus() {
        if(lockStatus == null) { return SecurityLogic.LockState.INVALID; }
        if(lockStatus.equals(SecurityLogic.LockState.LOCKED.toString())) {
            return SecurityLogic.LockState.LOCKED;
        } else if(lockStatus.equals(SecurityLogic.LockState.UNLOCKED.toString())) {
            return SecurityLogic.LockState.UNLOCKED;
        } else if(lockStatus.equals(SecurityLogic.LockState.TAMPERED.toString())) {
            return SecurityLogic.LockState.TAMPERED;
        }

        return SecurityLogic.LockState.INVALID;
    }

    public boolean isAntitheftOn() {
        return isAntitheftOn;
    }

    @Override
    public String toString() {
        return "BikeStatusDTO{" +
                "isAntitheftOn=" + isAntitheftOn +
                ", lockStatus='" + lockStatus + '\'' +
                '}';
    }
}
