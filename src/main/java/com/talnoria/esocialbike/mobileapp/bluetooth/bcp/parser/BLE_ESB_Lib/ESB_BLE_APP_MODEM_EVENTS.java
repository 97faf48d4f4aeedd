/*
 * Carries the modem events packet: cell registration state, a network code, signal quality,
 * satellite count and two TTFF values. Deserialize fills the members from a received buffer after
 * checking its packet id, and Serialize writes the id and the members back out. One cursor object
 * is threaded through every read or write call, so the order of calls defines the byte layout and
 * must match between the two methods.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.INT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

public class ESB_BLE_APP_MODEM_EVENTS {
	/**
	 * Number of TTFF entries. It sizes the array and bounds both loops, and each entry takes four
	 * bytes in the buffer.
	 */
	private static UINT32_T ttffCount = new UINT32_T(2L);

	public INT32_T[] vINT32_TTFF;
	public TYPE_ESBVAR.NET_REG_STATE_TE ENUM_CellNetworkRegState;
	public UINT32_T UINT32_MccMnc;
	public TYPE_ESBVAR.GPRS_QUALITY_TE ENUM_NetworkSignalQuality;
	public BYTE_T BYTE_NumSatellites;

	/**
	 * Serialized length: 1 id + 1 registration state + 4 network code + 1 signal quality + 1
	 * satellite count + 2 × 4 TTFF = 16.
	 */
	public static final UINT32_T UINT32_ESB_BLE_APP_MODEM_EVENTS_SIZE = new UINT32_T(16L);

	/**
	 * Every member gets a non-null starting value, with the enums set to their invalid states,
	 * because Serialize dereferences each one and Deserialize updates the TTFF entries in place.
	 */
	public ESB_BLE_APP_MODEM_EVENTS() {
		vINT32_TTFF = new INT32_T[(int)ttffCount.getValue()];
		ENUM_CellNetworkRegState = TYPE_ESBVAR.NET_REG_STATE_TE.NET_REG_STATE_INVALID;
		UINT32_MccMnc = new UINT32_T(0L);
		ENUM_NetworkSignalQuality = TYPE_ESBVAR.GPRS_QUALITY_TE.GPRS_QUALITY_INVALID;
		BYTE_NumSatellites = new BYTE_T((short)0);

		for (int i = 0; i < ttffCount.getValue(); i++) {
			vINT32_TTFF[i] = new INT32_T(0);
		}
	}

	public void Deserialize(byte[] buffer_rcv) throws EXCEPTION_BLE_ESB {
		BYTE_T BYTE_Read = new BYTE_T((short)0);
		DWORD_T DWORD_Read = new DWORD_T(0L);
		UINT32_T UINT32_programCounter;

		// The helper returns the read cursor, and the value of BYTE_Read after the call is taken
		// as the packet id. Every later read shares this cursor.
		UINT32_programCounter = AppHelpers.readUint32FromBuffer(0L, buffer_rcv, BYTE_Read);
		TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE ENUM_PacketID = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(BYTE_Read.getValue());
		// Any other packet id throws before a member is touched.
		if (ENUM_PacketID != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MODEM_EVENTS) {
			throw new EXCEPTION_BLE_ESB(AppHelpers.appendAndBuild(ENUM_PacketID,
					AppHelpers.newBuilder("Id del pacchetto non valido: ")));
		}

		// Fields are read in the same order Serialize writes them; moving one line shifts every
		// later field.
		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(buffer_rcv, UINT32_programCounter, BYTE_Read);
		ENUM_CellNetworkRegState = TYPE_ESBVAR.NET_REG_STATE_TE.valueOf(BYTE_Read.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(buffer_rcv, UINT32_programCounter, DWORD_Read);
		UINT32_MccMnc.setValue(DWORD_Read.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(buffer_rcv, UINT32_programCounter, BYTE_Read);
		ENUM_NetworkSignalQuality = TYPE_ESBVAR.GPRS_QUALITY_TE.valueOf(BYTE_Read.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(buffer_rcv, UINT32_programCounter, BYTE_Read);
		BYTE_NumSatellites.setValue(BYTE_Read.getValue());

		UINT32_T UINT32_i = new UINT32_T(0L);
		for (UINT32_i.setValue(0L); UINT32_i.getValue() < ttffCount.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(buffer_rcv, UINT32_programCounter, DWORD_Read);
			// The (int) cast keeps the low 32 bits, so an unsigned dword of 4294967295 is stored
			// as -1.
			vINT32_TTFF[(int)UINT32_i.getValue()].setValue((int)DWORD_Read.getValue());
		}
	}

	public void Serialize(byte[] buffer_snd, UINT32_T UINT32_sndBuff_num_of_bytes) throws EXCEPTION_BLE_ESB {
		BYTE_T BYTE_Send = new BYTE_T((short)0);
		DWORD_T DWORD_Send = new DWORD_T(0L);
		UINT32_T UINT32_programCounter;

		// The cursor ends at the number of bytes written, which is copied back into the count
		// parameter on return.
		UINT32_programCounter = AppHelpers.createUint32WithValue(0L, UINT32_sndBuff_num_of_bytes, 0L);

		BYTE_Send.setValue((short)TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MODEM_EVENTS.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);

		BYTE_Send.setValue((short)ENUM_CellNetworkRegState.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);
		DWORD_Send.setValue(UINT32_MccMnc.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(DWORD_Send, buffer_snd, UINT32_programCounter);
		BYTE_Send.setValue((short)ENUM_NetworkSignalQuality.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);
		BYTE_Send.setValue(BYTE_NumSatellites.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);

		UINT32_T UINT32_i = new UINT32_T(0L);
		// Each TTFF entry is written as a four-byte dword, matching the read loop in Deserialize.
		for (UINT32_i.setValue(0L); UINT32_i.getValue() < ttffCount.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			DWORD_Send.setValue(vINT32_TTFF[(int)UINT32_i.getValue()].getValue());
			BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(DWORD_Send, buffer_snd, UINT32_programCounter);
		}

		// Reports the bytes written back to the caller; this is 16 when the cursor starts at zero.
		UINT32_sndBuff_num_of_bytes.setValue(UINT32_programCounter.getValue());
	}
}
