package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_PCKT.BCP_CHK_VAR;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.RANGE_BCP.RANGE_BCP;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.EXCEPTION_BCP;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;

/**
 *
 * La classe {@code BCP_CHK_VAR} definisce dei metodi statici per validare dei valori interi
 * unsigned.
 *
 */
public final class BCP_CHK_VAR {

	/**
	 * Verifica che la variabile di tipo <tt>UINT16_T</tt> con nome FrameSize sia all'interno
	 * dei limiti minimo e massimo.
	 * 
	 * @param FrameSize Variabile da controllare.
	 * @throws EXCEPTION_BCP viene sollevata l'eccezione se la variabile di verifica (FrameSize)
	 *                       non rispetta i limiti imposti.
	 */

	public static void CheckFrameSize(UINT16_T FrameSize) throws EXCEPTION_BCP {
		// Both bounds are inclusive, so FrameSize values 1 through 259 pass, while 0 and 260
		// throw. The exception message carries the rejected value.
		if ((FrameSize.getValue() < RANGE_BCP.FRAMESIZE_MIN.getValue()) || (FrameSize.getValue() > RANGE_BCP.FRAMESIZE_MAX.getValue())) {	
			throw new EXCEPTION_BCP(("Valore non valido per la variabile FrameSize : " + FrameSize.getValue()));
		} 	
	}

	/**
	 * Verifica che la variabile di tipo <tt>UINT8_T</tt> con nome SyncMsgType sia all'interno
	 * dei limiti minimo e massimo.
	 * 
	 * @param SyncMsgType Variabile da controllare.
	 * @throws EXCEPTION_BCP viene sollevata l'eccezione se la variabile di verifica (SyncMsgType)
	 *                       non rispetta i limiti imposti.
	 */
	public static void CheckSyncMsgType(UINT8_T SyncMsgType) throws EXCEPTION_BCP {
		// The range is inclusive here too: SyncMsgType values 0 through 7 pass and 8 or more
		// throws. A null argument fails with NullPointerException before any check.
		if ((SyncMsgType.getValue() < RANGE_BCP.SYNCMSGTYPE_MIN.getValue()) || (SyncMsgType.getValue() > RANGE_BCP.SYNCMSGTYPE_MAX.getValue())) {	
			throw new EXCEPTION_BCP(("Valore non valido per la variabile SyncMsgType : " + SyncMsgType.getValue()));
		} 	
	}	
}
