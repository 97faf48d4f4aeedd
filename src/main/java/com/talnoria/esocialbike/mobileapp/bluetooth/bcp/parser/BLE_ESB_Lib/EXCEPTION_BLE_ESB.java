/*
 * Checked exception carrying a message, thrown when a packet's id or entity count is invalid.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

public class EXCEPTION_BLE_ESB extends  Exception {

	private static final long serialVersionUID = 1L;

	public EXCEPTION_BLE_ESB(String msg) {
		super(msg);
	}

}
