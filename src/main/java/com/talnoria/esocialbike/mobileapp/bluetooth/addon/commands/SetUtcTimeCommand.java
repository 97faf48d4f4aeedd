/*
 * Writes the current UTC time, as whole seconds since the epoch, to the addon's set-UTC-time
 * characteristic. The constructor uses the present moment when given null, turns milliseconds into
 * seconds and stores them as command data through setValue(long). getValue() reads the first four
 * data bytes back as an unsigned little-endian number.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonWriteCharacteristicCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandType;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.List;

/**
 * Its type arguments are an Integer result and a List of Objects as the save target.
 */
public class SetUtcTimeCommand extends AddonWriteCharacteristicCommand<Integer, List<Object>> {

	public SetUtcTimeCommand (Date currentUtcTime) {
		super();

		setName(CommandType.BT_TEST_COMMAND.name());
		setWaitResponse(false);

		if (currentUtcTime == null) {
			currentUtcTime = new Date();
		}

		// Integer division drops the milliseconds, so 1 700 ms becomes 1 second.
		long seconds = currentUtcTime.getTime() / 1000;
		setValue(seconds);
	}

	@Override
	public String getCharacteristicUUID(AddonBleService addonBleService) {
		return addonBleService.getUuidSetUtcTimeCharacteristic();
	}

	public long getValue () {
		// The mask keeps values above Integer.MAX_VALUE positive. If the data holds fewer than
		// four bytes, getInt() throws BufferUnderflowException.
		return ByteBuffer.wrap(getData()).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
	}

	@Override
	public void setValue(long seconds){
		byte[] byteArray = FormatUtils.convertLongToByteArray(seconds);
		setData(byteArray);
	}


	@Override
	public void setValue(byte[] value) {
		// Intentionally empty: the value is set through setValue(long seconds)
	}


	@Override
	public Integer parse() {
		// The first four response bytes are read as a signed little-endian int.
		return ByteBuffer.wrap(getResponse()).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	@Override
	public void save(List<Object> liveDataList) {
	}

}
