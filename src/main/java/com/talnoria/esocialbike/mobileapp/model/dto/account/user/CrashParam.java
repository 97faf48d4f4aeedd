/*
 * Gson model of crash settings: base and custom messages, a countdown, an enabled flag, two
 * Integer limits and a phone number. The boxed fields stay null when their JSON keys are missing.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.account.user;

import com.google.gson.annotations.Expose;

public class CrashParam {

    @Expose
    private String baseCrashMsg;

    @Expose
    private Long countdown;

    @Expose
    private boolean crashEnabled;

    @Expose
    private String customCrashMsg;

    @Expose
    private Integer maxLimitCrashMsg;

    @Expose
    private Integer maxNumContact;

    @Expose
    private String phoneNumber;

    public String getBaseCrashMsg() {
        return baseCrashMsg;
    }

    public Long getCountdown() {
        return countdown;
    }

    public String getCustomCrashMsg() {
        return customCrashMsg;
    }

    /**
     * Unboxes the Integer, so calling it while the field is null throws NullPointerException; read
     * it only after a value is set.
     */
    public int getMaxLimitCrashMsg() {
        return maxLimitCrashMsg;
    }

    /**
     * Has the same unboxing precondition as getMaxLimitCrashMsg.
     */
    public int getMaxNumContact() {
        return maxNumContact;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isCrashEnabled() {
        return crashEnabled;
    }

    public void setBaseCrashMsg(String baseCrashMsg) {
        this.baseCrashMsg = baseCrashMsg;
    }

    public void setCountdown(Long countdown) {
        this.countdown = countdown;
    }

    public void setCrashEnabled(boolean crashEnabled) {
        this.crashEnabled = crashEnabled;
    }

    public void setCustomCrashMsg(String customCrashMsg) {
        this.customCrashMsg = customCrashMsg;
    }

    /**
     * Takes an int that is autoboxed, so this setter cannot store null.
     */
    public void setMaxLimitCrashMsg(int maxLimitCrashMsg) {
        this.maxLimitCrashMsg = maxLimitCrashMsg;
    }

    public void setMaxNumContact(int maxNumContact) {
        this.maxNumContact = maxNumContact;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
