/*
 * Starts a download cycle with a one-byte request and waits for a reply that may arrive in several
 * packets. addResponse() appends each packet to the stored response. save() hands the joined bytes
 * to the caller's list inside a ByteArrayWrapper and then empties the response for the next cycle.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BleCommandChain;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class StartDownloadCycleBleCommand extends AddonBleCommand<byte[], Object> {

	public StartDownloadCycleBleCommand() {
		super();

		setName("START_DOWNLOAD_CYCLE");
		setData(new byte[] { (byte) 0xE0 });
		setWaitResponse(true);
	}

	@Override
	public void addResponse(byte[] packet) {
		byte[] response = getResponse();
		// addAll also handles a null response by returning a copy of the packet.
		response = ArrayUtils.addAll(response, packet);
		setResponse(response);
	}

	@Override
	public void save(Object listToSaveTo) {
		// The target must be an ArrayList, otherwise this cast throws ClassCastException.
		ArrayList<BleCommandChain.ByteArrayWrapper> tempList = (ArrayList<BleCommandChain.ByteArrayWrapper>) listToSaveTo;
		tempList.add(new BleCommandChain.ByteArrayWrapper(getResponse()));
		// Without this reset the next cycle would append to bytes that were already saved.
		setResponse(new byte[0]);
	}

	@Override
	public byte[] parse() {
		return getResponse();
	}
}
