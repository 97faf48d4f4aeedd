package com.talnoria.esocialbike.mobileapp.model.entities;

import java.io.Serializable;
import java.util.Map;

/**
 * The fixed serialVersionUID lets previously written instances be read back while the field layout
 * stays compatible. Changing it makes those streams fail with InvalidClassException. Whether the
 * map fields serialize depends on the concrete Map passed in.
 */
public class DiagnosticDataEntity implements Serializable {

	private static final long serialVersionUID = -1098959292360689898L;
	private Float runTimeToEmpty = null;
	private Integer realtiveSOC = null;
	private Float voltage = null;
	private Float designCapacity = null;
	private Float fullChargeCapacity = null;
	private String firmwareVersion = null;
	private String durata = null;
	private Integer chargesNumber = null;
	private String batteryModel = null;
	private String batteryManufacturer = null;
	private Integer numberOfCells = null;
	private Integer soh = null;
	private Map<Integer, Integer> sohLevelMap = null;
	private Map<Integer, String> assistLevelMap;
	private String bmsFwVersion = null;
	private boolean batteryModelFromAddon;
	private boolean batteryManufacturerFromAddon;
	private boolean designCapacityFromAddon;
	private Float mRatedCapacity;
	private String mcuFwVersion;

	/**
	 * @return the assistLevelMap
	 */
	public Map<Integer, String> getAssistLevelMap() {
		return assistLevelMap;
	}

	/**
	 * @return the batteryManufacturer
	 */
	public String getBatteryManufacturer() {
		return batteryManufacturer;
	}

	/**
	 * @return the batteryModel
	 */
	public String getBatteryModel() {
		return batteryModel;
	}

	/**
	 * @return the bmsFwVersion
	 */
	public String getBmsFwVersion() {
		return bmsFwVersion;
	}

	/**
	 * @return the chargesNumber
	 */
	public Integer getChargesNumber() {
		return chargesNumber;
	}

	/**
	 * @return the designCapacity
	 */
	public Float getDesignCapacity() {
		return designCapacity;
	}

	/**
	 * @return the durata
	 */
	public String getDurata() {
		return durata;
	}

	/**
	 * @return the firmwareVersion
	 */
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * @return the fullChargeCapacity
	 */
	public Float getFullChargeCapacity() {
		return fullChargeCapacity;
	}

	public String getMcuFwVersion() {
		return mcuFwVersion;
	}

	/**
	 * @return the numberOfCells
	 */
	public Integer getNumberOfCells() {
		return numberOfCells;
	}

	public Float getRatedCapacity() {
		return mRatedCapacity;
	}

	/**
	 * @return the realtiveSOC
	 */
	public Integer getRealtiveSOC() {
		return realtiveSOC;
	}

	/**
	 * @return the runTimeToEmpty
	 */
	public Float getRunTimeToEmpty() {
		return runTimeToEmpty;
	}

	/**
	 * @return the soh
	 */
	public Integer getSoh() {
		return soh;
	}

	/**
	 * @return the sohLevelMap
	 */
	public Map<Integer, Integer> getSohLevelMap() {
		return sohLevelMap;
	}

	/**
	 * Returns the sohLevelMap key of the band soh falls in. It returns -1 when soh is null, the
	 * map is null or empty, or no threshold is above soh. Keys are visited in the map's own
	 * iteration order, and each value is that key's threshold. The next key's threshold, or 0
	 * after the last key, bounds the band below.
	 */
	public Integer getSohStatus() {
		Integer label = -1;
		if (!(sohLevelMap == null || sohLevelMap.isEmpty())) {
			Object[] levels = sohLevelMap.keySet().toArray();
			Integer level;
			int cLevel, nLevel;
			for (int i = 0; i < levels.length; i++) {
				// Unboxes into int, so a null threshold in the map throws NullPointerException
				// here.
				cLevel = sohLevelMap.get(levels[i]);
				if (sohLevelMap.size() > i+1) {
					nLevel = sohLevelMap.get(levels[i+1]);
				} else {
					nLevel = 0;
				}

				level = (Integer) levels[i];
				// Only an exact match on the first key ends the loop early. Comparing with the int
				// cLevel unboxes soh, so this checks by value, not by Integer identity.
				if (soh != null && i == 0 && soh == cLevel) {
					label = level;
					break;
				} else if (soh != null && soh >= nLevel && soh < cLevel) {
					label = level;
				} else if (soh != null && soh < cLevel) {
					label = level;
				}
			}
		}
		return label;
	}

	/**
	 * @return the voltage
	 */
	public Float getVoltage() {
		return voltage;
	}

	public boolean isBatteryManufacturerFromAddon() {
		return batteryManufacturerFromAddon;
	}

	public boolean isBatteryModelFromAddon() {
		return batteryModelFromAddon;
	}

	public boolean isDesignCapacityFromAddon() {
		return designCapacityFromAddon;
	}

	/**
	 * @param assistLevelMap
	 *            the assistLevelMap to set
	 */
	public void setAssistLevelMap(Map<Integer, String> assistLevelMap) {
		this.assistLevelMap = assistLevelMap;
	}

	/**
	 * @param batteryManufacturer
	 *            the batteryManufacturer to set
	 */
	public void setBatteryManufacturer(String batteryManufacturer) {
		this.batteryManufacturer = batteryManufacturer;
	}

	public void setBatteryManufacturerFromAddon(
			boolean batteryManufacturerFromAddon) {
		this.batteryManufacturerFromAddon = batteryManufacturerFromAddon;
	}

	/**
	 * @param batteryModel
	 *            the batteryModel to set
	 */
	public void setBatteryModel(String batteryModel) {
		this.batteryModel = batteryModel;
	}

	public void setBatteryModelFromAddon(boolean batteryModelFromAddon) {
		this.batteryModelFromAddon = batteryModelFromAddon;
	}

	/**
	 * @param bmsFwVersion
	 *            the bmsFwVersion to set
	 */
	public void setBmsFwVersion(String bmsFwVersion) {
		this.bmsFwVersion = bmsFwVersion;
	}

	/**
	 * @param chargesNumber
	 *            the chargesNumber to set
	 */
	public void setChargesNumber(Integer chargesNumber) {
		this.chargesNumber = chargesNumber;
	}

	/**
	 * @param designCapacity
	 *            the designCapacity to set
	 */
	public void setDesignCapacity(Float designCapacity) {
		this.designCapacity = designCapacity;
	}

	public void setDesignCapacityFromAddon(boolean designCapacityFromAddon) {
		this.designCapacityFromAddon = designCapacityFromAddon;
	}

	/**
	 * @param durata
	 *            the durata to set
	 */
	public void setDurata(String durata) {
		this.durata = durata;
	}

	/**
	 * @param firmwareVersion
	 *            the firmwareVersion to set
	 */
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	/**
	 * @param fullChargeCapacity
	 *            the fullChargeCapacity to set
	 */
	public void setFullChargeCapacity(Float fullChargeCapacity) {
		this.fullChargeCapacity = fullChargeCapacity;
	}

	public void setMcuFwVersion(String mcuFwVersion) {
		this.mcuFwVersion = mcuFwVersion;
	}

	/**
	 * @param numberOfCells
	 *            the numberOfCells to set
	 */
	public void setNumberOfCells(Integer numberOfCells) {
		this.numberOfCells = numberOfCells;
	}

	public void setRatedCapacity(Float mRatedCapacity) {
		this.mRatedCapacity = mRatedCapacity;
	}

	/**
	 * @param realtiveSOC
	 *            the realtiveSOC to set
	 */
	public void setRealtiveSOC(Integer realtiveSOC) {
		this.realtiveSOC = realtiveSOC;
	}

	/**
	 * @param runTimeToEmpty
	 *            the runTimeToEmpty to set
	 */
	public void setRunTimeToEmpty(Float runTimeToEmpty) {
		this.runTimeToEmpty = runTimeToEmpty;
	}

	/**
	 * @param soh
	 *            the soh to set
	 */
	public void setSoh(Integer soh) {
		this.soh = soh;
	}

	/**
	 * @param sohLevelMap
	 *            the sohLevelMap to set
	 */
	public void setSohLevelMap(Map<Integer, Integer> sohLevelMap) {
		this.sohLevelMap = sohLevelMap;
	}

	/**
	 * @param voltage
	 *            the voltage to set
	 */
	public void setVoltage(Float voltage) {
		this.voltage = voltage;
	}

}
