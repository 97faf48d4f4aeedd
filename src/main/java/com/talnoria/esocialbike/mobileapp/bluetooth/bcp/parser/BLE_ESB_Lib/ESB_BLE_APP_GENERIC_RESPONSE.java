/*
 * Converts the generic response packet (a packet id, a request execution state and an error code)
 * between a byte array and the two public fields. Deserialize checks the leading id, fills both
 * fields and then validates the state. Serialize validates the state first, then writes the id,
 * state and error code starting at the caller's offset. Both walk the buffer with one cursor
 * object passed to every read or write helper, so the field order in the two methods and the size
 * constant have to stay in step.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB.ESB_BLE_RESPONSE_TE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.ERROR_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

public class ESB_BLE_APP_GENERIC_RESPONSE {

	/**
	 * Starts with the INVALID state and error code 0 until Deserialize or the caller overwrites
	 * them.
	 */
	public ESB_BLE_APP_GENERIC_RESPONSE (){
		ENUM_ReqExecState = ESB_BLE_RESPONSE_TE.ESB_BLE_RESPONSE_INVALID;
		ERROR_ExecErrorCode = new ERROR_T(0L);
	}

	/**
	 * The 6 bytes are 1 for the packet id, 1 for the state and 4 for the error code, which
	 * Serialize writes as a dword.
	 */
	public static final UINT32_T UINT32_ESB_BLE_APP_GENERIC_RESPONSE_SIZE =  new UINT32_T(3 + 2 + 1 ); //packet id followed by a request exec state followed by an error code
	public TYPE_BLE_ESB.ESB_BLE_RESPONSE_TE ENUM_ReqExecState;
	public ERROR_T ERROR_ExecErrorCode;

	public void Deserialize( byte[] bytes ) throws EXCEPTION_BLE_ESB {
		BYTE_T BYTE_Temp = new BYTE_T((short) 0);
		UINT32_T UINT32_BytePntr;
		DWORD_T DWORD_Temp = new DWORD_T(0L);

		// Deserialize takes no offset, unlike Serialize. The helper gets a fixed 0L and the
		// buffer, leaves the first value in BYTE_Temp and returns the cursor that every read below
		// uses.
		UINT32_BytePntr = AppHelpers.readUint32FromBuffer(0L, bytes , BYTE_Temp);
		ESB_BLE_APP_PACKET_TE pckType = ESB_BLE_APP_PACKET_TE.valueOf(BYTE_Temp.getValue());

		// Any other packet id is rejected before a field is touched, and the exception text
		// carries the received type.
		if (pckType != ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_GENERIC_RESPONSE){
			throw new EXCEPTION_BLE_ESB(AppHelpers.appendPacketValue(pckType, AppHelpers.newStringBuilderFromString("Id del pacchetto non valido: ")));
		}


		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(bytes, UINT32_BytePntr, BYTE_Temp);
		ENUM_ReqExecState = ESB_BLE_RESPONSE_TE.valueOf(BYTE_Temp.getValue());

		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(bytes, UINT32_BytePntr, DWORD_Temp);                                     //error code in MF2 notation
		ERROR_ExecErrorCode.setValue(DWORD_Temp.getValue());


		// The state is checked only after both fields are assigned, so if this throws, the object
		// already holds the rejected state and error code.
		BLE_ESB_CHK_VAR.CheckReqExecState(ENUM_ReqExecState);

	}

	public void Serialize(byte[] bytes,
						  UINT32_T UINT32_BytePntr )  throws EXCEPTION_BLE_ESB {

		BYTE_T BYTE_Temp = new BYTE_T((short) 0);
		DWORD_T DWORD_Temp = new DWORD_T(0L);

		// Writes go through this cursor, which is built from the caller's pointer. The caller's
		// pointer takes the final position only on the last line.
		UINT32_T UINT32_BytePntr_Iter = AppHelpers.createUint32WithValue(0L, UINT32_BytePntr, 0L);


		// Because validation comes before any write, a rejected state leaves the buffer and the
		// caller's pointer as they were.
		BLE_ESB_CHK_VAR.CheckReqExecState(ENUM_ReqExecState);




		BYTE_Temp.setValue((short) ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_GENERIC_RESPONSE.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Temp, bytes, UINT32_BytePntr_Iter); //Write packet id

		BYTE_Temp.setValue((short)ENUM_ReqExecState.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Temp,  bytes, UINT32_BytePntr_Iter);

		DWORD_Temp.setValue(ERROR_ExecErrorCode.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bytes, UINT32_BytePntr_Iter);      //error code in MF2 notation



		// For example, a pointer at 10 comes back as 16, which is 10 plus the 6-byte size, ready
		// for whatever is written next.
		UINT32_BytePntr.setValue(UINT32_BytePntr_Iter.getValue());
	}
}
