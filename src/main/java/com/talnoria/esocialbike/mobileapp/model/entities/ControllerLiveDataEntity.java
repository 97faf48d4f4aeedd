/*
 * Holds one snapshot of controller and motor readings as a mutable bean. Every value is a boxed
 * field that stays null until its setter runs, so readers must treat null as "not received yet".
 * Most setters store their argument as given. The eight event-mask setters instead take a raw int
 * and keep the VEHICLE_EVENTS_MASK_TE that valueOf returns for it, and setMotorSpeed also fills
 * the radian-per-second motor speed. No setter reads another field, so they can be called in any
 * order.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;

import java.util.List;

public class ControllerLiveDataEntity {

	private Integer mMotorActualInputCurrent = null;
	private Float mControllerActualTemperature = null;
	private Float mControllerActualSpeed = null;
	private Integer controllerActualAssistLevel = null;
	private Integer mActualControllerTorqueSensorVoltage = null;
	/**
	 * Unlike most fields above it, this one has no explicit initializer, but as an object field it
	 * still starts out null.
	 */
	private Integer mActualMotorInputVoltage;
	private Float mMaxControllerTemperature = null;
	private Integer mMaxControllerCurrent = null;
	private Float mMaxMotorTemperature = null;
	private Float mBikeSpeedLimit;
	private Float mBikeBoostSpeedLimit;
	private Integer mRemainingRangeInSupportMode;
	private Float mActualPedalSpeed;
	private Float mStartSpeedAssistance;
	private Float mActualMotorTemperature;
	private Integer mTotalDistance;
	/**
	 * The event-mask fields are written only through setters that take an int and map it with
	 * VEHICLE_EVENTS_MASK_TE.valueOf. No setter accepts the enum value directly.
	 */
	private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE motorOverTemperature;
	private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE motorOverCurrent;
	private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE motorUnderVoltage;
	private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE speedSensorError;
	private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE hallSensorError;
	private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE torqueSensorError;
	private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE brakeError;
	private TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE throttleError;
	/**
	 * The field holds the very list the caller passed to setThrustFactor, and the getter hands
	 * back that same reference. Later changes to the list are therefore visible through this
	 * entity.
	 */
	private List<Integer> thrustFactor;
	private Long tripDistance;
	private Long mUnixTimestamp;
	private Float pedalPower;
	private Float motorTorque;
	private Float motorSpeed;
	/**
	 * This field has no setter of its own. It is recomputed from the argument every time
	 * setMotorSpeed runs, so it always matches the last motor speed stored.
	 */
	private Float motorSpeedRad;
	/**
	 * This field is set independently through setmActualPedalSpeedRad. setActualPedalSpeed does
	 * not touch it, so the two pedal speed values can disagree if only one of them is updated.
	 */
	private Float mActualPedalSpeedRad;


	public Integer getActualControllerTorqueSensorVoltage() {
		return mActualControllerTorqueSensorVoltage;
	}

	public Integer getActualMotorInputVoltage() {
		return mActualMotorInputVoltage;
	}

	public Float getActualMotorTemperature() {
		return mActualMotorTemperature;
	}

	public Float getActualPedalSpeed() {
		return mActualPedalSpeed;
	}

	public Float getBikeBoostSpeedLimit() {
		return mBikeBoostSpeedLimit;
	}

	public Float getBikeSpeedLimit() {
		return mBikeSpeedLimit;
	}

	public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getBrakeError() {
		return brakeError;
	}

	public Integer getControllerActualAssistLevel() {
		return controllerActualAssistLevel;
	}

	public Float getControllerActualSpeed() {
		return mControllerActualSpeed;
	}

	public Float getControllerActualTemperature() {
		return mControllerActualTemperature;
	}

	public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getHallSensorError() {
		return hallSensorError;
	}

	public Integer getMaxControllerCurrent() {
		return mMaxControllerCurrent;
	}

	public Float getMaxControllerTemperature() {
		return mMaxControllerTemperature;
	}

	public Float getMaxMotorTemperature() {
		return mMaxMotorTemperature;
	}

	public Integer getMotorActualInputCurrent() {
		return mMotorActualInputCurrent;
	}

	public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getMotorOverCurrent() {
		return motorOverCurrent;
	}

	public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getMotorOverTemperature() {
		return motorOverTemperature;
	}

	public Float getMotorSpeed() {
		return motorSpeed;
	}

	public Float getMotorSpeedRad() {
		return motorSpeedRad;
	}

	public Float getMotorTorque() {
		return motorTorque;
	}

	public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getMotorUnderVoltage() {
		return motorUnderVoltage;
	}

	public Float getPedalPower() {
		return pedalPower;
	}

	public Integer getRemainingRangeInSupportMode() {
		return mRemainingRangeInSupportMode;
	}

	public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getSpeedSensorError() {
		return speedSensorError;
	}

	public Float getStartSpeedAssistance() {
		return mStartSpeedAssistance;
	}

	public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getThrottleError() {
		return throttleError;
	}

	/**
	 * Returns the stored list reference itself, not a copy.
	 */
	public List<Integer> getThrustFactor() {
		return thrustFactor;
	}

	public TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE getTorqueSensorError() {
		return torqueSensorError;
	}

	public Integer getTotalDistance() {
		return mTotalDistance;
	}

	public Long getTripDistance() {
		return tripDistance;
	}

	public Long getUnixTimestamp() {
		return mUnixTimestamp;
	}

	/**
	 * The lower-case m after "get" here, and after "set" in the matching setter, is part of these
	 * public method names as they stand.
	 */
	public Float getmActualPedalSpeedRad() {
		return mActualPedalSpeedRad;
	}

	public void setActualControllerTorqueSensorVoltage(
			Integer mActualControllerTorqueSensorVoltage) {
		this.mActualControllerTorqueSensorVoltage = mActualControllerTorqueSensorVoltage;
	}

	public void setActualMotorInputVoltage(Integer mActualMotorInputVoltage) {
		this.mActualMotorInputVoltage = mActualMotorInputVoltage;
	}

	public void setActualMotorTemperature(Float mActualMotorTemperature) {
		this.mActualMotorTemperature = mActualMotorTemperature;
	}

	public void setActualPedalSpeed(Float mActualPedalSpeed) {
		this.mActualPedalSpeed = mActualPedalSpeed;
	}

	public void setBikeBoostSpeedLimit(Float mBikeBoostSpeedLimit) {
		this.mBikeBoostSpeedLimit = mBikeBoostSpeedLimit;
	}

	public void setBikeSpeedLimit(Float mBikeSpeedLimit) {
		this.mBikeSpeedLimit = mBikeSpeedLimit;
	}

	/**
	 * Stores whatever valueOf maps the raw mask bits to. Every event-mask setter below repeats
	 * this same conversion on its own field.
	 */
	public void setBrakeError(int aMask) {
		this.brakeError = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(aMask);
	}

	public void setControllerActualAssistLevel(Integer controllerActualAssistLevel) {
		this.controllerActualAssistLevel = controllerActualAssistLevel;
	}

	public void setControllerActualSpeed(Float mControllerActualSpeed) {
		this.mControllerActualSpeed = mControllerActualSpeed;
	}

	public void setControllerActualTemperature(Float mControllerActualTemperature) {
		this.mControllerActualTemperature = mControllerActualTemperature;
	}

	public void setHallSensorError(int aMask) {
		this.hallSensorError = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(aMask);
	}

	public void setMaxControllerCurrent(Integer mMaxControllerCurrent) {
		this.mMaxControllerCurrent = mMaxControllerCurrent;
	}

	public void setMaxControllerTemperature(Float mMaxControllerTemperature) {
		this.mMaxControllerTemperature = mMaxControllerTemperature;
	}

	public void setMaxMotorTemperature(Float mMaxMotorTemperature) {
		this.mMaxMotorTemperature = mMaxMotorTemperature;
	}

	public void setMotorActualInputCurrent(Integer mMotorActualInputCurrent) {
		this.mMotorActualInputCurrent = mMotorActualInputCurrent;
	}

	public void setMotorOverCurrent(int aMask) {
		this.motorOverCurrent = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(aMask);
	}

	public void setMotorOverTemperature(int aMask) {
		this.motorOverTemperature = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(aMask);
	}

	public void setMotorSpeed(Float motorSpeed) {
		this.motorSpeed = motorSpeed;
		// Converts the RPM argument at once, passing it to the helper as given, so
		// getMotorSpeedRad always reflects the speed set by the latest call.
		this.motorSpeedRad = DataConversionHelper.fromRPMToRadS(motorSpeed);
	}

	public void setMotorTorque(Float motorTorque) {
		this.motorTorque = motorTorque;
	}

	public void setMotorUnderVoltage(int aMask) {
		this.motorUnderVoltage = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(aMask);
	}

	public void setPedalPower(Float pedalPower) {
		this.pedalPower = pedalPower;
	}

	public void setRemainingRangeInSupportMode(Integer mRemainingRangeInSupportMode) {
		this.mRemainingRangeInSupportMode = mRemainingRangeInSupportMode;
	}

	public void setSpeedSensorError(int aMask) {
		this.speedSensorError = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(aMask);
	}

	public void setStartSpeedAssistance(Float mStartSpeedAssistance) {
		this.mStartSpeedAssistance = mStartSpeedAssistance;
	}

	public void setThrottleError(int aMask) {
		this.throttleError = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(aMask);
	}

	public void setThrustFactor(List<Integer> thrustFactor) {
		this.thrustFactor = thrustFactor;
	}

	public void setTorqueSensorError(int aMask) {
		this.torqueSensorError = TYPE_ESBVAR.VEHICLE_EVENTS_MASK_TE.valueOf(aMask);
	}

	public void setTotalDistance(Integer mTotalDistance) {
		this.mTotalDistance = mTotalDistance;
	}

	/**
	 * The trip distance is kept as a Long, while the total distance is an Integer, so the two need
	 * a conversion before they can be compared or combined.
	 */
	public void setTripDistance(Long tripDistance) {
		this.tripDistance = tripDistance;
	}

	/**
	 * The parameter drops the m prefix, but the value lands in mUnixTimestamp, which
	 * getUnixTimestamp returns unchanged.
	 */
	public void setUnixTimestamp(Long unixTimestamp) {
		this.mUnixTimestamp = unixTimestamp;
	}

	public void setmActualPedalSpeedRad(Float mActualPedalSpeedRad) {
		this.mActualPedalSpeedRad = mActualPedalSpeedRad;
	}

}
