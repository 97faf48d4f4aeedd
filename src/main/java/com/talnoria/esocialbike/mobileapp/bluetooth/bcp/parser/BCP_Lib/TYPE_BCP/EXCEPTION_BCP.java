/*
 * Checked exception that holds only a message, so every caller must catch it or declare it.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP;

public class EXCEPTION_BCP extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public EXCEPTION_BCP(String message) {
		super(message);
	}
	
}
