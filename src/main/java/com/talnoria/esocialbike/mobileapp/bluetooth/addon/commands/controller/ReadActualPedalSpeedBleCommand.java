/*
 * Reads the pedal speed from the controller. parse() reads a two-byte response as a signed
 * little-endian short, divides it by 10 and keeps the Float in a field. save() copies that field
 * into every ControllerLiveDataEntity in the list, so parse() must run first. A response of the
 * wrong length gives null and leaves the entities unchanged.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Command for receiving the actual pedal speed
 */

public class ReadActualPedalSpeedBleCommand extends ControllerBleCommand<Float, List<Object>> {
	/**
	 * Only a two-byte response is decoded; any other length gives null.
	 */
	private int expectedLength = 2;

	private Float pedalSpeed;

	public ReadActualPedalSpeedBleCommand() {
		super();

		setName("CONTROLLER_ACTUAL_PEDAL_SPEED");
		setWaitResponse(false);
	}

	@Override
	public String getCharacteristicUUID(ControllerBleService controllerBleService) {
		return controllerBleService.getControllerActualPedalSpeedUuid();
	}

	@Override
	public Float parse() {
		if (FormatUtils.checkCorrectLength(getResponse(), expectedLength)) {
			// getShort() is signed, so 2C 01 gives 300, which becomes 30.0 after the division,
			// while FF FF gives -1, which becomes -0.1.
			pedalSpeed = (float) ByteBuffer.wrap(getResponse()).order(ByteOrder.LITTLE_ENDIAN).getShort();
			// Move the decimal point one position
			pedalSpeed = pedalSpeed / 10f;
		} else {
			pedalSpeed = null;
		}
		return pedalSpeed;
	}

	@Override
	public void save(List<Object> liveDataList) {
		for (Object liveData : liveDataList) {
			if (liveData instanceof ControllerLiveDataEntity) {
				// Skipping null keeps the entity's earlier pedal speed when a response was
				// malformed.
				if (pedalSpeed != null) {
					((ControllerLiveDataEntity) liveData).setActualPedalSpeed(pedalSpeed);
				}
			}
		}
	}

}
