/*
 * Fixed limits kept as unsigned-typed constants: entity numbers run from 1 to 8 and chunk sizes
 * from 0 to 128, for other code to compare against.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;

public final class RANGE_BLE_FOTA {

	public static final UINT8_T   ENTITYNUMBER_MIN         = new UINT8_T((short) 1 );
	public static final UINT8_T   ENTITYNUMBER_MAX         = new UINT8_T( (short) 8 );
	public static final UINT16_T CHUNKSIZE_MIN            = new UINT16_T( 0 );
	public static final UINT16_T CHUNKSIZE_MAX            = new UINT16_T( 128 );

}
