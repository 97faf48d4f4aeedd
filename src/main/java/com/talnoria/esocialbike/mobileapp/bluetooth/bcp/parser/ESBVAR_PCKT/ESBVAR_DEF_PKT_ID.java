/*
 * Holds the one-byte payload that carries the antitheft flag. Serialize packs the flag into the
 * top bit of a byte at the caller's offset and advances that offset. Deserialize reads the bit
 * back from the first byte of a payload.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BOOL_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

public class ESBVAR_DEF_PKT_ID {

	/*****************************************************************
	 * Payload size                                                  *
	 *****************************************************************/
	public static final UINT32_T UINT32_ESBVAR_DEF_PKT_ID_SIZE = new UINT32_T(1L);

	/*****************************************************************
	 * Members declaration                                           *
	 *****************************************************************/
	public BOOL_T BOOL_IsAntitheftOn = new BOOL_T((short) 0);

	/*****************************************************************
	 * Serialize / Deserialize functions                             *
	 *****************************************************************/
	public void Serialize(byte[] pu8payload,
			UINT32_T pu32offset) throws EXCEPTION_ESBVAR {
		BYTE_T u8Temp = new BYTE_T((short) 0);
		UINT32_T u32Offset = AppHelpers.createUint32WithValue((long) 0, pu32offset,
				(long) 0);
		// The flag goes into bit 7 and bits 0 to 6 stay zero, so a flag of 1 gives 0x80 and a flag
		// of 0 gives 0x00; only bit 0 of the stored value counts.
		u8Temp.setValue((short) ((BOOL_IsAntitheftOn.getValue() & 0x1) << 7));
		ESBVAR_PCKT.ESBVAR_PCKT_WriteByteToByteBuff(u8Temp,
				pu8payload, u32Offset);
		// The caller's offset ends one past the byte just written.
		pu32offset.setValue(u32Offset.getValue());
	}

	public void Deserialize(byte[] pu8payload)
			throws EXCEPTION_ESBVAR {
		BYTE_T u8Temp = new BYTE_T((short) 0);
		// Reading always starts at index 0, so the payload must begin with this byte.
		UINT32_T offset = new UINT32_T(0L);
		ESBVAR_PCKT.ESBVAR_PCKT_ReadByteFromByteBuff(pu8payload,
				offset, u8Temp);
		// The other bits are ignored: 0x80 or 0xFF gives 1, and 0x7F gives 0.
		BOOL_IsAntitheftOn.setValue(((u8Temp.getValue() >> 7) & 0x1) != 0 ? (short)0x1
				: (short)0x0);
	}
}
