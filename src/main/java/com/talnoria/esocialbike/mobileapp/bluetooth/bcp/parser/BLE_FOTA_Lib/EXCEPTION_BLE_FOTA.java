/*
 * Checked exception that the packet classes throw when a received packet id does not match.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib;

public class EXCEPTION_BLE_FOTA extends Exception {
	private static final long    serialVersionUID = 1L;


	public EXCEPTION_BLE_FOTA(String message) {
		super( message );
	}
}
