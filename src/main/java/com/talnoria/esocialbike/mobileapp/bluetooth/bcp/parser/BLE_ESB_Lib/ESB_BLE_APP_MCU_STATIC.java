/*
 * Holds the MCU static packet payload and converts it to and from a byte buffer. Deserialize
 * checks the leading packet id and then reads the fields into the public members. Serialize writes
 * the id followed by the same fields in the same order. Both methods move a single shared cursor
 * through the buffer, so the sequence of read and write calls defines the wire layout, and the two
 * methods must stay in step. The constructor fills every array slot and sets the security state to
 * its invalid value, so both methods can run on a fresh instance.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.CHAR_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;

public class ESB_BLE_APP_MCU_STATIC {
	/**
	 * Fixed lengths of the two arrays. They size the arrays and also bound the read and write
	 * loops, so changing one changes the packet layout.
	 */
	private static UINT32_T motorSetupParamsSize = new UINT32_T(15L);
	private static UINT32_T mcuVersionSize = new UINT32_T(12L);

	public UINT8_T[] vUINT8_MotorSetupParams = new UINT8_T[(int)motorSetupParamsSize.getValue()];
	public CHAR_T[] vCHAR_McuVersion = new CHAR_T[(int)mcuVersionSize.getValue()];
	public UINT32_T UINT32_McuDataValidity = new UINT32_T(0L);
	public BYTE_T BYTE_MaxAssistLevel = new BYTE_T((short)0);
	public TYPE_ESBVAR.BIKE_SEC_MODE_TE ENUM_BikeSecState;

	/**
	 * Equals the bytes Serialize writes: 1 id + 4 validity + 1 assist level + 15 setup params + 12
	 * version chars + 1 security state = 34.
	 */
	public static final UINT32_T UINT32_ESB_BLE_APP_MCU_STATIC_SIZE = new UINT32_T(34L);

	/**
	 * Every slot is filled with a zero-valued object because Deserialize updates elements in place
	 * with setValue and Serialize calls getValue on them; a null slot would make either throw a
	 * NullPointerException.
	 */
	public ESB_BLE_APP_MCU_STATIC() {
		for (int i = 0; i < motorSetupParamsSize.getValue(); i++) {
			vUINT8_MotorSetupParams[i] = new UINT8_T((short)0);
		}

		for (int i = 0; i < mcuVersionSize.getValue(); i++) {
			vCHAR_McuVersion[i] = new CHAR_T((byte)0);
		}

		ENUM_BikeSecState = TYPE_ESBVAR.BIKE_SEC_MODE_TE.BIKE_SEC_MODE_INVALID;
	}

	public void Deserialize(byte[] buffer_rcv) throws EXCEPTION_BLE_ESB {
		BYTE_T BYTE_Read = new BYTE_T((short)0);
		DWORD_T DWORD_Read = new DWORD_T(0L);
		UINT32_T UINT32_programCounter;

		// The helper returns the read cursor, and the value of BYTE_Read after the call is used as
		// the packet id. The same cursor object is then passed to every read below, and each read
		// continues from where the previous one stopped.
		UINT32_programCounter = AppHelpers.readUint32FromBuffer(0L, buffer_rcv, BYTE_Read);
		TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE ENUM_PacketID = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(BYTE_Read.getValue());
		// A buffer holding any other packet type is rejected with an exception carrying the
		// received id, before any member is changed.
		if (ENUM_PacketID != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MCU_STATIC) {
			throw new EXCEPTION_BLE_ESB(AppHelpers.appendAndBuild(ENUM_PacketID,
					AppHelpers.newBuilder("Id del pacchetto non valido: ")));
		}

		// Fields are read in exactly the order Serialize writes them; moving one read shifts every
		// later field.
		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(buffer_rcv, UINT32_programCounter, DWORD_Read);
		UINT32_McuDataValidity.setValue(DWORD_Read.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(buffer_rcv, UINT32_programCounter, BYTE_Read);
		BYTE_MaxAssistLevel.setValue(BYTE_Read.getValue());

		UINT32_T UINT32_i = new UINT32_T(0L);
		for (UINT32_i.setValue(0L); UINT32_i.getValue() < motorSetupParamsSize.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(buffer_rcv, UINT32_programCounter, BYTE_Read);
			vUINT8_MotorSetupParams[(int)UINT32_i.getValue()].setValue(BYTE_Read.getValue());
		}

		for (UINT32_i.setValue(0L); UINT32_i.getValue() < mcuVersionSize.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(buffer_rcv, UINT32_programCounter, BYTE_Read);
			// The (byte) cast keeps the low 8 bits, so a read value of 200 is stored as -56.
			vCHAR_McuVersion[(int)UINT32_i.getValue()].setValue((byte)BYTE_Read.getValue());
		}

		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(buffer_rcv, UINT32_programCounter, BYTE_Read);
		ENUM_BikeSecState = TYPE_ESBVAR.BIKE_SEC_MODE_TE.valueOf(BYTE_Read.getValue());
	}

	public void Serialize(byte[] buffer_snd, UINT32_T UINT32_sndBuff_num_of_bytes) throws EXCEPTION_BLE_ESB {
		BYTE_T BYTE_Send = new BYTE_T((short)0);
		DWORD_T DWORD_Send = new DWORD_T(0L);
		UINT32_T UINT32_programCounter;

		// The cursor's final value is copied into the count parameter at the end, so on return the
		// caller knows how many bytes were written.
		UINT32_programCounter = AppHelpers.createUint32WithValue(0L, UINT32_sndBuff_num_of_bytes, 0L);

		// The packet id is written first, at the position Deserialize reads and checks it.
		BYTE_Send.setValue((short)TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MCU_STATIC.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);

		DWORD_Send.setValue(UINT32_McuDataValidity.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(DWORD_Send, buffer_snd, UINT32_programCounter);
		BYTE_Send.setValue(BYTE_MaxAssistLevel.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);

		UINT32_T UINT32_i = new UINT32_T(0L);
		for (UINT32_i.setValue(0L); UINT32_i.getValue() < motorSetupParamsSize.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			BYTE_Send.setValue(vUINT8_MotorSetupParams[(int)UINT32_i.getValue()].getValue());
			BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);
		}

		for (UINT32_i.setValue(0L); UINT32_i.getValue() < mcuVersionSize.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			BYTE_Send.setValue((short)vCHAR_McuVersion[(int)UINT32_i.getValue()].getValue());
			BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);
		}

		// ENUM_BikeSecState is non-null on a fresh instance because the constructor sets it to the
		// invalid state.
		BYTE_Send.setValue((short)ENUM_BikeSecState.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);

		UINT32_sndBuff_num_of_bytes.setValue(UINT32_programCounter.getValue());
	}
}
