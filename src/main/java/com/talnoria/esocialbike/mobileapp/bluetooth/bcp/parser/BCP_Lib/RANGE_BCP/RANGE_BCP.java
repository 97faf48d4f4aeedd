package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.RANGE_BCP;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;

/**
*
* La classe {@code RANGE_BCP} definisce i valori minimi e massimi assunti da alcune variabili
* utilizzate.
*
*
*/
public final class RANGE_BCP {

	/**
	 * Valore minimo assunto dalla variabile FrameSize.
	 */
	public final static UINT16_T FRAMESIZE_MIN = new UINT16_T(1);
	
	/**
	 * Valore massimo assunto dalla variabile FrameSize.
	 */
	public final static UINT16_T FRAMESIZE_MAX = new UINT16_T(3+256);
	
	/**
	 * Valore minimo assunto dalla variabile SyncMsgType.
	 */
	public final static UINT8_T SYNCMSGTYPE_MIN = new UINT8_T((short) 0);
	
	/**
	 * Valore massimo assunto dalla variabile SyncMsgType.
	 */
	public final static UINT8_T SYNCMSGTYPE_MAX = new UINT8_T((short) 7);
}
