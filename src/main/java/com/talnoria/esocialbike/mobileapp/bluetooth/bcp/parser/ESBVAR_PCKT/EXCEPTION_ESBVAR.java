package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT;

/**
 * Basic exception to launch when we found an exception parsing the ESBVAR packet
 */
public class EXCEPTION_ESBVAR extends Exception {
	/**
	 * Serial Version to serialize the Class
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by ESBVAR_TRACE_MSG when the trace text length exceeds its maximum of 25.
	 */
	public EXCEPTION_ESBVAR(String message) {
		super(message);
	}
}
