/*
 * Stores the modem's fixed identity data as five fixed-length character arrays (IMSI, ICCID, IMEI,
 * device model and modem firmware version) and converts them to and from a byte buffer.
 * Deserialize checks the leading packet id and then copies one byte per character into each array
 * in turn. Serialize writes the id and the arrays back in the same order. There are no length
 * prefixes or separators, so each array's length alone marks where the next field starts. The
 * constructor fills every slot so both methods can run on a new instance.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.CHAR_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

public class ESB_BLE_APP_MODEM_STATIC {
	/**
	 * Fixed character counts of the five fields. They size the arrays and bound every read and
	 * write loop, so they alone determine where each field ends in the buffer.
	 */
	private static UINT32_T imsiSize = new UINT32_T(15L);
	private static UINT32_T iccidSize = new UINT32_T(20L);
	private static UINT32_T imeiSize = new UINT32_T(15L);
	private static UINT32_T deviceModelSize = new UINT32_T(10L);
	private static UINT32_T modemFwVersionSize = new UINT32_T(12L);

	public CHAR_T[] vCHAR_IMSI = new CHAR_T[(int)imsiSize.getValue()];
	public CHAR_T[] vCHAR_ICCID = new CHAR_T[(int)iccidSize.getValue()];
	public CHAR_T[] vCHAR_IMEI = new CHAR_T[(int)imeiSize.getValue()];
	public CHAR_T[] vCHAR_DeviceModel = new CHAR_T[(int)deviceModelSize.getValue()];
	public CHAR_T[] vCHAR_ModemFWVersion = new CHAR_T[(int)modemFwVersionSize.getValue()];

	/**
	 * Sum of the id byte and the five field lengths: 1 + 15 + 20 + 15 + 10 + 12 = 73.
	 */
	public static final UINT32_T UINT32_ESB_BLE_APP_MODEM_STATIC_SIZE = new UINT32_T(73L);

	/**
	 * Puts a zero-valued object in every slot, since Deserialize calls setValue on each element
	 * and Serialize calls getValue; with null slots either method would throw.
	 */
	public ESB_BLE_APP_MODEM_STATIC() {

		for (int i = 0; i < imsiSize.getValue(); i++) {
			vCHAR_IMSI[i] = new CHAR_T((byte)0);
		}

		for (int i = 0; i < iccidSize.getValue(); i++) {
			vCHAR_ICCID[i] = new CHAR_T((byte)0);
		}

		for (int i = 0; i < imeiSize.getValue(); i++) {
			vCHAR_IMEI[i] = new CHAR_T((byte)0);
		}

		for (int i = 0; i < deviceModelSize.getValue(); i++) {
			vCHAR_DeviceModel[i] = new CHAR_T((byte)0);
		}

		for (int i = 0; i < modemFwVersionSize.getValue(); i++) {
			vCHAR_ModemFWVersion[i] = new CHAR_T((byte)0);
		}

	}

	public void Deserialize(byte[] buffer_rcv) throws EXCEPTION_BLE_ESB {
		BYTE_T BYTE_Read = new BYTE_T((short)0);
		UINT32_T UINT32_programCounter;

		// The helper returns the read cursor, and the value of BYTE_Read after the call is used as
		// the packet id. Each loop below continues from that shared cursor.
		UINT32_programCounter = AppHelpers.readUint32FromBuffer(0L, buffer_rcv, BYTE_Read);
		TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE ENUM_PacketID = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(BYTE_Read.getValue());
		// A buffer holding a different packet type is rejected with an exception carrying the
		// received id, leaving all arrays unchanged.
		if (ENUM_PacketID != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MODEM_STATIC) {
			throw new EXCEPTION_BLE_ESB(AppHelpers.appendAndBuild(ENUM_PacketID,
					AppHelpers.newBuilder("Id del pacchetto non valido: ")));
		}

		// One counter object is reused by all five loops and reset to zero at the start of each.
		UINT32_T UINT32_i = new UINT32_T(0L);

		// Each loop reads exactly its array's length in bytes, so the IMSI takes the 15 bytes
		// after the id, the ICCID the next 20, and so on.
		for (UINT32_i.setValue(0L); UINT32_i.getValue() < imsiSize.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(buffer_rcv, UINT32_programCounter, BYTE_Read);
			// The (byte) cast keeps the low 8 bits, so a read value of 200 is stored as -56.
			vCHAR_IMSI[(int)UINT32_i.getValue()].setValue((byte)BYTE_Read.getValue());
		}

		for (UINT32_i.setValue(0L); UINT32_i.getValue() < iccidSize.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(buffer_rcv, UINT32_programCounter, BYTE_Read);
			vCHAR_ICCID[(int)UINT32_i.getValue()].setValue((byte)BYTE_Read.getValue());
		}

		for (UINT32_i.setValue(0L); UINT32_i.getValue() < imeiSize.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(buffer_rcv, UINT32_programCounter, BYTE_Read);
			vCHAR_IMEI[(int)UINT32_i.getValue()].setValue((byte)BYTE_Read.getValue());
		}

		for (UINT32_i.setValue(0L); UINT32_i.getValue() < deviceModelSize.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(buffer_rcv, UINT32_programCounter, BYTE_Read);
			vCHAR_DeviceModel[(int)UINT32_i.getValue()].setValue((byte)BYTE_Read.getValue());
		}

		for (UINT32_i.setValue(0L); UINT32_i.getValue() < modemFwVersionSize.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(buffer_rcv, UINT32_programCounter, BYTE_Read);
			vCHAR_ModemFWVersion[(int)UINT32_i.getValue()].setValue((byte)BYTE_Read.getValue());
		}
	}

	public void Serialize(byte[] buffer_snd, UINT32_T UINT32_sndBuff_num_of_bytes) throws EXCEPTION_BLE_ESB {
		BYTE_T BYTE_Send = new BYTE_T((short)0);
		UINT32_T UINT32_programCounter;

		// The cursor's final value is copied into the count parameter on return, giving the caller
		// the number of bytes written.
		UINT32_programCounter = AppHelpers.createUint32WithValue(0L, UINT32_sndBuff_num_of_bytes, 0L);

		BYTE_Send.setValue((short)TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MODEM_STATIC.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);

		UINT32_T UINT32_i = new UINT32_T(0L);

		// Arrays are written in the order Deserialize reads them. Every slot is sent, including
		// zero ones, so the payload length never depends on the content.
		for (UINT32_i.setValue(0L); UINT32_i.getValue() < imsiSize.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			BYTE_Send.setValue((short)vCHAR_IMSI[(int)UINT32_i.getValue()].getValue());
			BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);
		}

		for (UINT32_i.setValue(0L); UINT32_i.getValue() < iccidSize.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			BYTE_Send.setValue((short)vCHAR_ICCID[(int)UINT32_i.getValue()].getValue());
			BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);
		}

		for (UINT32_i.setValue(0L); UINT32_i.getValue() < imeiSize.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			BYTE_Send.setValue((short)vCHAR_IMEI[(int)UINT32_i.getValue()].getValue());
			BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);
		}

		for (UINT32_i.setValue(0L); UINT32_i.getValue() < deviceModelSize.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			BYTE_Send.setValue((short)vCHAR_DeviceModel[(int)UINT32_i.getValue()].getValue());
			BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);
		}

		for (UINT32_i.setValue(0L); UINT32_i.getValue() < modemFwVersionSize.getValue(); UINT32_i.setValue(UINT32_i.getValue()+1L))
		{
			BYTE_Send.setValue((short)vCHAR_ModemFWVersion[(int)UINT32_i.getValue()].getValue());
			BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);
		}

		// Hands the number of bytes written back through the parameter: 73 for this packet if the
		// cursor starts at zero.
		UINT32_sndBuff_num_of_bytes.setValue(UINT32_programCounter.getValue());
	}
}
