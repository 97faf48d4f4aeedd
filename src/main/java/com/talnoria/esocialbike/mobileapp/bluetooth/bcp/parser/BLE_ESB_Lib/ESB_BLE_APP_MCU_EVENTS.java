/*
 * Converts the MCU events packet: an assist level, a light flag, ten status register bytes and a
 * lock state. Deserialize checks the id, reads those fields in that order and then checks the
 * assist level. Serialize checks the assist level, then writes the id and the same fields in the
 * same order from the caller's offset. A failed assist level check is printed and swallowed in
 * both directions, so neither method throws for it. The register count sets the array length and
 * both loop bounds, while the size constant carries the count as a literal.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.ESBVAR_CHK_VAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.EXCEPTION_ESBVAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR.LOCK_STATE_TE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BOOL_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

public class ESB_BLE_APP_MCU_EVENTS {

	/**
	 * Each array slot gets its own BYTE_T because both loops call setValue or getValue on every
	 * element, and a fresh object array holds only nulls.
	 */
	public ESB_BLE_APP_MCU_EVENTS(){
		vBYTE_McuStatusRegister = new BYTE_T[(int)McuStatusRegisterCount.getValue()];

		for (int i=0; i<McuStatusRegisterCount.getValue(); i++) {
			vBYTE_McuStatusRegister[i] = new BYTE_T( (short) 0);
		}
		BYTE_AssistLevel  = new BYTE_T((short) 0); ;
		BOOL_LightState   = new  BOOL_T((short) 0);
		ENUM_LockState    = LOCK_STATE_TE.LOCK_STATE_INVALID;
	}

	/**
	 * Shared by the constructor and both loops. The size constant below repeats 10 as a literal,
	 * so changing this count means changing that constant too.
	 */
	private static UINT32_T McuStatusRegisterCount =  new UINT32_T(10L);
	/**
	 * The 14 bytes are 1 id, 1 assist level, 1 light byte, 10 registers and 1 lock state. On the
	 * wire the registers sit between the light byte and the lock state.
	 */
	public   static final UINT32_T UINT32_ESB_BLE_APP_MCU_EVENTS_SIZE = new UINT32_T( 10 + 1 + 1 + 1 + 1);   //Status Registers array + packet id + assist level + light BOOL_T + lock state

	public BYTE_T[] vBYTE_McuStatusRegister;
	public BYTE_T BYTE_AssistLevel;
	public BOOL_T BOOL_LightState;
	public LOCK_STATE_TE ENUM_LockState;

	public void Deserialize( byte[] bytes ) throws EXCEPTION_BLE_ESB {
		BYTE_T BYTE_Temp = new BYTE_T((short) 0);
		UINT32_T UINT32_Count= new UINT32_T(0L);
		UINT32_T UINT32_BytePntr;

		// The helper gets a fixed 0L and the buffer, leaves the packet id in BYTE_Temp and returns
		// the cursor for the reads that follow.
		UINT32_BytePntr = AppHelpers.readUint32FromBuffer(0L, bytes , BYTE_Temp);
		ESB_BLE_APP_PACKET_TE pckType = ESB_BLE_APP_PACKET_TE.valueOf(BYTE_Temp.getValue());

		if (pckType != ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MCU_EVENTS){
			throw new EXCEPTION_BLE_ESB(AppHelpers.appendPacketValue(pckType, AppHelpers.newStringBuilderFromString("Id del pacchetto non valido: ")));
		}

		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(bytes, UINT32_BytePntr, BYTE_Temp);
		BYTE_AssistLevel.setValue(BYTE_Temp.getValue());

		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(bytes, UINT32_BytePntr, BYTE_Temp);
		// Any nonzero byte counts as on, so raw values 0, 1 and 5 read as 0, 1 and 1.
		BOOL_LightState.setValue(BYTE_Temp.getValue() == 0? (short) 0: (short)1);

		// There are ten reads, so counting from the packet start, register i comes from byte 3+i
		// (bytes 3 to 12) and the lock state from byte 13.
		for ( UINT32_Count.setValue(0); UINT32_Count.getValue() < McuStatusRegisterCount.getValue(); UINT32_Count.setValue(UINT32_Count.getValue() + 1)) {
			BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(bytes, UINT32_BytePntr, BYTE_Temp);
			vBYTE_McuStatusRegister[(int)UINT32_Count.getValue()].setValue(BYTE_Temp.getValue());
		}
		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(bytes, UINT32_BytePntr, BYTE_Temp);
		ENUM_LockState = LOCK_STATE_TE.valueOf(BYTE_Temp.getValue());

		// The check runs after every field is set, and an EXCEPTION_ESBVAR is only printed. A
		// packet with a rejected assist level still deserializes without throwing.
		try {
			ESBVAR_CHK_VAR.CheckAssistLevel(BYTE_AssistLevel);
		} catch (EXCEPTION_ESBVAR e) {
			e.printStackTrace();
		} 
	}

	public void Serialize(byte[] bytes,
						  UINT32_T UINT32_BytePntr ) throws EXCEPTION_BLE_ESB {
		BYTE_T BYTE_Temp = new BYTE_T((short) 0);
		UINT32_T  UINT32_Count= new UINT32_T(0L);
		UINT32_T UINT32_BytePntr_Iter = AppHelpers.createUint32WithValue(0L, UINT32_BytePntr, 0L);

		// As in Deserialize, a failed check is printed and the packet is still written with the
		// stored level.
		try {
			ESBVAR_CHK_VAR.CheckAssistLevel(BYTE_AssistLevel);
		} catch (EXCEPTION_ESBVAR e) {
			e.printStackTrace();
		}

		BYTE_Temp.setValue((short)ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MCU_EVENTS.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Temp, bytes, UINT32_BytePntr_Iter); //Write packet id

		BYTE_Temp.setValue(BYTE_AssistLevel.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Temp, bytes, UINT32_BytePntr_Iter);

		// Only the low 8 bits of the light value are written. The nonzero-to-1 mapping from
		// Deserialize is not applied here.
		BYTE_Temp.setValue((short)(BOOL_LightState.getValue() & 0xFF ));
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Temp, bytes, UINT32_BytePntr_Iter);

		for (UINT32_Count.setValue(0); UINT32_Count.getValue() < McuStatusRegisterCount.getValue(); UINT32_Count.setValue(UINT32_Count.getValue() + 1)) {
			BYTE_Temp.setValue(vBYTE_McuStatusRegister[(int)UINT32_Count.getValue()].getValue());
			BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Temp, bytes, UINT32_BytePntr_Iter);
		}

		BYTE_Temp.setValue((short)ENUM_LockState.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Temp, bytes, UINT32_BytePntr_Iter);

		// Starting at p, the pointer ends at p+14.
		UINT32_BytePntr.setValue(UINT32_BytePntr_Iter.getValue());
	}
}
