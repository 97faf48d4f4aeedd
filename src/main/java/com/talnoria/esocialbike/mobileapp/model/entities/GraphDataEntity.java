/*
 * Holds one sampled record, tagged by a serial and an int time, with current, voltage, per-cell
 * voltages and two int status arrays, all set and read through plain accessors.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

public class GraphDataEntity {
	private String serial;
	private int time;
	private Float current;
	private Float voltage;
	private Float cellVoltage[];
	private int safetyStatus[];
	private int permanentDisableStatus[];
	
	public Float[] getCellVoltage() {
		return cellVoltage;
	}
	public Float getCurrent() {
		return current;
	}
	public int[] getPermanentDisableStatus() {
		return permanentDisableStatus;
	}
	public int[] getSafetyStatus() {
		return safetyStatus;
	}
	public String getSerial() {
		return serial;
	}
	public int getTime() {
		return time;
	}
	public Float getVoltage() {
		return voltage;
	}
	/**
	 * Keeps the caller's array itself rather than a copy, as the two status-array setters also do,
	 * so later edits to those arrays change this record.
	 */
	public void setCellVoltage(Float cellVoltage[]) {
		this.cellVoltage = cellVoltage;
	}
	public void setCurrent(Float current) {
		this.current = current;
	}
	public void setPermanentDisableStatus(int permanentDisableStatus[]) {
		this.permanentDisableStatus = permanentDisableStatus;
	}
	public void setSafetyStatus(int safetyStatus[]) {
		this.safetyStatus = safetyStatus;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public void setVoltage(Float voltage) {
		this.voltage = voltage;
	}
}
