/*
 * Carries the last battery diagnostic snapshot for the current bike and derives a state-of-health
 * status from it. getFromSharedPreferences rebuilds an instance from JSON cached in shared
 * preferences under a key tied to the current bike's id. getSohStatus compares the soh reading
 * with the thresholds in sohLevelList to pick a level index. It sorts that list in place on each
 * call, so the order seen through getSohLevelList changes after the first call. Every field is a
 * reference type, so a value missing from the JSON stays null rather than zero.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BatteryDiagnosticDataDTO implements Serializable {
    private Long lastUpdateTime;
    /**
     * Health reading compared against the SohLevelDTO values in getSohStatus; when it is null,
     * that method returns -1 whatever the list holds.
     */
    private Integer soh;
    private List<SohLevelDTO> sohLevelList;
    private BatteryModelDataDTO batteryModelData;
    private String fwVersion;
    private String bmsVersion;
    private String mcuVersion;
    private Integer autonomy;
    private Integer autonomyCalc;
    private Integer chargePercentage;
    private Long chargeDuration;
    private List<AssistLevelListDTO> assistLevelList;
    private Integer numberOfCharges;
    private Long lastChargeDate;
    private Double odometer;
    private Double packVoltage;

    /**
     * Returns null when no bike is selected, and also when nothing is stored under the key,
     * because Gson returns null for a null JSON string. The key is "lastDiagnosticData_" plus the
     * bike id, so each bike keeps its own cached snapshot and whatever writes it must use the same
     * key.
     */
    public static BatteryDiagnosticDataDTO getFromSharedPreferences(){
        if(UserSingleton.get().getCurrentBike() == null)
            return null;
        String batteryDiagnosticDataString = SharedPreferenceManager.get().getString(
                "lastDiagnosticData_" + UserSingleton.get().getCurrentBike().getId(),
                null);
        // The yyyy-MM-dd pattern only affects Date fields, such as batteryManufacturerDate inside
        // batteryModelData; the Long timestamps in this class are read as plain numbers.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd")
                .create();
        return gson.fromJson(batteryDiagnosticDataString, BatteryDiagnosticDataDTO.class);
    }

    public List<AssistLevelListDTO> getAssistLevelList() {
        return assistLevelList;
    }

    public Integer getAutonomy() {
        return autonomy;
    }

    public Integer getAutonomyCalc() {
        return autonomyCalc;
    }

    public BatteryModelDataDTO getBatteryModelData() {
        return batteryModelData;
    }

    public String getBmsVersion() {
        return bmsVersion;
    }

    public Long getChargeDuration() {
        return chargeDuration;
    }

    public Integer getChargePercentage() {
        return chargePercentage;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public Long getLastChargeDate() {
        return lastChargeDate;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public Integer getNumberOfCharges() {
        return numberOfCharges;
    }

    public Double getOdometer() {
        return odometer;
    }

    public Double getPackVoltage() {
        return packVoltage;
    }

    public Integer getSoh() {
        return soh;
    }

    public List<SohLevelDTO> getSohLevelList() {
        return sohLevelList;
    }

    public void setAssistLevelList(List<AssistLevelListDTO> assistLevelList) {
        this.assistLevelList = assistLevelList;
    }

    public void setAutonomy(Integer autonomy) {
        this.autonomy = autonomy;
    }

    public void setAutonomyCalc(Integer autonomyCalc) {
        this.autonomyCalc = autonomyCalc;
    }

    public void setBatteryModelData(BatteryModelDataDTO batteryModelData) {
        this.batteryModelData = batteryModelData;
    }

    public void setBmsVersion(String bmsVersion) {
        this.bmsVersion = bmsVersion;
    }

    public void setChargeDuration(Long chargeDuration) {
        this.chargeDuration = chargeDuration;
    }

    public void setChargePercentage(Integer chargePercentage) {
        this.chargePercentage = chargePercentage;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setLastChargeDate(Long lastChargeDate) {
        this.lastChargeDate = lastChargeDate;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public void setNumberOfCharges(Integer numberOfCharges) {
        this.numberOfCharges = numberOfCharges;
    }

    public void setOdometer(Double odometer) {
        this.odometer = odometer;
    }

    public void setPackVoltage(Double packVoltage) {
        this.packVoltage = packVoltage;
    }

    public void setSoh(Integer soh) {
        this.soh = soh;
    }

    public void setSohLevelList(List<SohLevelDTO> sohLevelList) {
        this.sohLevelList = sohLevelList;
    }

    /**
     * Returns the index of the level whose value is the smallest one strictly above soh, or the
     * top level's index when soh equals the top value. With values 100, 80 and 50 and soh 60, the
     * loop sets the index of 100, then that of 80, and skips 50, giving the 80 level. With soh 80
     * the result is the 100 level, and soh 110 or a null soh gives -1.
     */
    public Integer getSohStatus(){
        // Checked before sorting so that a null or empty list never reaches Collections.sort.
        if (sohLevelList == null || sohLevelList.isEmpty())
            return mInvalidIndex;

        Integer sohStatus = mInvalidIndex;

        // Sorting descending means later iterations see lower thresholds, so the last assignment
        // holds the closest value above soh.
        sortSohLevelList();

        for(int i=0; i< sohLevelList.size(); i++){
            int checkValue1 = sohLevelList.get(i).getValue();
            // The last entry uses 0 as its lower bound.
            int checkValue2 = sohLevelList.size() > (i+1) ? sohLevelList.get(i+1).getValue() : 0;
            Integer index = sohLevelList.get(i).getIndex();

            // The second and third branches assign the same index, so every threshold above soh
            // overwrites sohStatus and the last one written wins.
            if(soh != null){
                if(i == 0 && soh == checkValue1)
                    return index;
                else if (soh >= checkValue2 && soh < checkValue1)
                    sohStatus = index;
                else if (soh < checkValue1)
                    sohStatus = index;
            }

        }
        return sohStatus;
    }

    /**
     * Puts the highest value first by swapping the operands of compareTo, and reorders the list
     * that getSohLevelList returns.
     */
    private void sortSohLevelList(){
        //Sorting all the SohLevels
        Collections.sort(sohLevelList,
                new Comparator<SohLevelDTO>() {
                    @Override
                    public int compare(SohLevelDTO o1, SohLevelDTO o2) {
                        return o2.getValue().compareTo(o1.getValue());
                    }
                }
        );
    }

    /**
     * Sentinel that getSohStatus returns when no level matches or there is no data.
     */
    private static final int mInvalidIndex = -1;
}
