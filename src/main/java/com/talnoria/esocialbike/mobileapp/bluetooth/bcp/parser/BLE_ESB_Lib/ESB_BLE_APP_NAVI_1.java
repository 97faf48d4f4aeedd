/*
 * Handles the NAVI_1 packet, which carries an arrival time, a distance to destination and a time
 * to destination. Deserialize decodes it from a received buffer after checking its id, and
 * Serialize encodes it into a send buffer. Both methods pass one cursor through a 4-byte read or
 * write followed by two 2-byte ones, so the field order fixes the layout.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public class ESB_BLE_APP_NAVI_1 {
	/**
	 * 1 id byte + 4 arrival time + 2 distance + 2 time = 9 bytes, the count Serialize writes.
	 */
	public static final UINT32_T UINT32_ESB_BLE_APP_NAVI_1_SIZE = new UINT32_T(9L);
	
	/**
	 * Fields start at zero from their initializers, so Serialize can run on a fresh instance
	 * without a prior Deserialize.
	 */
	public UINT32_T UINT32_ArrivalTime = new UINT32_T(0L);
	public UINT16_T UINT16_DistToDestination = new UINT16_T(0);
	public UINT16_T UINT16_TimeToDestination = new UINT16_T(0);
	
	public void Deserialize(byte[] buffer_rcv)  throws EXCEPTION_BLE_ESB{
		BYTE_T BYTE_Read = new BYTE_T((short)0);
		WORD_T WORD_Read = new WORD_T(0);
		DWORD_T DWORD_Read = new DWORD_T(0L);
		UINT32_T  UINT32_programCounter;
		  
		// The helper returns the read cursor, and the value of BYTE_Read after the call is taken
		// as the packet id. A mismatch throws before any field changes.
		UINT32_programCounter = AppHelpers.readUint32FromBuffer(0L, buffer_rcv, BYTE_Read);
		TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE ENUM_PacketID = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(BYTE_Read.getValue());
		if  (ENUM_PacketID != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_NAVI_1){
			throw new EXCEPTION_BLE_ESB(AppHelpers.appendAndBuild(ENUM_PacketID,
					AppHelpers.newBuilder("Id del pacchetto non valido: ")));
		}
		
		// Each call reads from the shared cursor and advances it, so the arrival time comes from
		// the 4 bytes after the id and the two 2-byte values follow in order.
		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(buffer_rcv, UINT32_programCounter, DWORD_Read); UINT32_ArrivalTime.setValue(DWORD_Read.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(buffer_rcv, UINT32_programCounter, WORD_Read);  UINT16_DistToDestination.setValue(WORD_Read.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(buffer_rcv, UINT32_programCounter, WORD_Read);  UINT16_TimeToDestination.setValue(WORD_Read.getValue());
	}
	
	public void Serialize(byte[] buffer_snd, UINT32_T UINT32_sndBuff_num_of_bytes) throws EXCEPTION_BLE_ESB {
		BYTE_T BYTE_Send = new BYTE_T((short)0);
		WORD_T WORD_Send = new WORD_T(0);
		DWORD_T DWORD_Send = new DWORD_T(0L);
		UINT32_T  UINT32_programCounter;
		
		// The cursor's final value is copied into the count parameter on return, so the caller
		// learns the bytes written, 9 when the cursor starts at zero.
		UINT32_programCounter = AppHelpers.createUint32WithValue(0L, UINT32_sndBuff_num_of_bytes, 0L);

		BYTE_Send.setValue((short)TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_NAVI_1.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Send, buffer_snd, UINT32_programCounter);

		// Writes the fields in the same order Deserialize reads them; reordering these pairs would
		// misalign the decoded values.
		DWORD_Send.setValue(UINT32_ArrivalTime.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(DWORD_Send, buffer_snd, UINT32_programCounter);
		WORD_Send.setValue(UINT16_DistToDestination.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(WORD_Send, buffer_snd, UINT32_programCounter);
		WORD_Send.setValue(UINT16_TimeToDestination.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(WORD_Send, buffer_snd, UINT32_programCounter);
		
		UINT32_sndBuff_num_of_bytes.setValue(UINT32_programCounter.getValue());

	}

}
