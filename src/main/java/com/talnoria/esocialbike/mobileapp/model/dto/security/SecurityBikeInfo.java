/*
 * Bean for one bike's security view: identity and names, lock, alarm, antitheft and in-use flags,
 * position with accuracy, battery fields, alarm positions and last update details. Two read paths
 * differ from plain field access: the brand and nickname getters turn null into an empty string,
 * and the lock status getter parses its stored text into a LockState. Position can be set in one
 * call or one coordinate at a time.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.security;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;

import java.util.List;

public class SecurityBikeInfo {

    /**
     * Boxed, so it is null after the empty constructor; unboxing it then throws
     * NullPointerException.
     */
    private Integer accuracy;

    private List<AlarmPositionDTO> alarmPositions;

    private String batteryStatus;

    private String bikeBrandName;

    private String bikeId;

    private String bikeModelName;

    private String bikeNickname;

    private String btName;

    /**
     * Primitive flags read false until set.
     */
    private boolean isAlarmOn;

    private boolean isAntitheftOn;

    private boolean isInUse;

    /**
     * Null until set unless the full constructor ran.
     */
    private Long lastUpdateDate;

    private String lastUserName;

    private Float latitude;

    /**
     * Stored as text and converted only in getLockStatus.
     */
    private String lockStatus;

    private Float longitude;

    private Float soc;

    /**
     * Leaves every reference field null and every flag false, so callers must fill it through the
     * setters.
     */
    public SecurityBikeInfo() {
        //Empty Constructor
    }

    /**
     * Sets only the id, model name, the three flags, accuracy and last update date; brand,
     * nickname, lock status, position and the rest stay null. The int and long are autoboxed.
     */
    public SecurityBikeInfo(String bikeId, String bikeModelName,
                            boolean isAntitheftOn, boolean isAlarmOn, boolean isInUse,
                            int accuracy, long lastUpdateDate) {
        this.bikeId = bikeId;
        this.bikeModelName = bikeModelName;

        this.isAntitheftOn = isAntitheftOn;
        this.isAlarmOn = isAlarmOn;
        this.isInUse = isInUse;

        this.accuracy = accuracy;
        this.lastUpdateDate = lastUpdateDate;
    }

    public Integer getAccuracy() {
        return accuracy;
    }

    public List<AlarmPositionDTO> getAlarmPositions() {
        return alarmPositions;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    /**
     * Never returns null: a missing brand yields "", so callers can concatenate without a check.
     */
    public String getBikeBrandName() {
        return (bikeBrandName == null ? "" : bikeBrandName);
    }

    public String getBikeId() {
        return bikeId;
    }

    public String getBikeModelName() {
        return bikeModelName;
    }

    /**
     * Null and empty both come back as "", so callers see a single empty case.
     */
    public String getBikeNickname() {
        return (bikeNickname == null || bikeNickname.isEmpty() ? "" : bikeNickname);
    }

    public String getBtName() {
        return btName;
    }

    public Long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public String getLastUserName() {
        return lastUserName;
    }

    public Float getLatitude() {
        return latitude;
    }

    /**
     * Case-sensitive match against each constant's toString(). Null, unmatched or differently
     * cased text gives INVALID; for example, a trailing space turns otherwise matching text into
     * INVALID.
     */
    public SecurityLogic.LockState getLockStatus() {
        if(lockStatus != null) {
            if(lockStatus.equals(SecurityLogic.LockState.LOCKED.toString())) {
                return SecurityLogic.LockState.LOCKED;
            } else if(lockStatus.equals(SecurityLogic.LockState.UNLOCKED.toString())) {
                return SecurityLogic.LockState.UNLOCKED;
            } else if(lockStatus.equals(SecurityLogic.LockState.TAMPERED.toString())) {
                return SecurityLogic.LockState.TAMPERED;
            }
            return SecurityLogic.LockState.INVALID;
        } else {
            return SecurityLogic.LockState.INVALID;
        }
    }

    public Float getLongitude() {
        return longitude;
    }

    public Float getSoc() {
        return soc;
    }

    public boolean isAlarmOn() {
        return isAlarmOn;
    }

    public boolean isAntitheftOn() {
        return isAntitheftOn;
    }

    public boolean isInUse() {
        return isInUse;
    }

    public void setAccuracy(Integer accuracy) {
        this.accuracy = accuracy;
    }

    public void setAlarmPositions(List<AlarmPositionDTO> alarmPositions) {
        this.alarmPositions = alarmPositions;
    }

    public void setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public void setBikeBrandName(String bikeBrandName) {
        this.bikeBrandName = bikeBrandName;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public void setBikeModelName(String bikeModelName) {
        this.bikeModelName = bikeModelName;
    }

    public void setBikeNickname(String bikeNickname) {
        this.bikeNickname = bikeNickname;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public void setIsAlarmOn(boolean isAlarmOn) {
        this.isAlarmOn = isAlarmOn;
    }

    public void setIsAntitheftOn(boolean isAntitheftOn) {
        this.isAntitheftOn = isAntitheftOn;
    }

    public void setIsInUse(boolean isInUse) {
        this.isInUse = isInUse;
    }

    public void setLastUpdateDate(Long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setLastUserName(String lastUserName) {
        this.lastUserName = lastUserName;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    /**
     * Assigns latitude, then longitude, with no checks; a null for either is stored as is.
     */
    public void setPosition(Float latitude, Float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setSoc(Float soc) {
        this.soc = soc;
    }
}
