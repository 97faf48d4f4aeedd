/*
 * Sends a one-byte reset-log request without waiting for a reply. shouldNotNotify() returns true,
 * parse() always returns fixed text, and save() stores nothing.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;

public class ResetLogBleCommand extends AddonBleCommand {

	public ResetLogBleCommand() {
		super();

		setName("RESET_LOG");
		setData(new byte[] { (byte) 0xF4 });
		setWaitResponse(false);
	}

	@Override
	public boolean shouldNotNotify() {
		return true;
	}

	@Override
	public Object parse() {
		return "RESET OK";
	}

	@Override
	public void save(Object liveDataList) {
	}
}
