/*
 * Converts the first dynamic MCU packet (motor voltage, motor and MCU temperatures, odometer,
 * remaining distance and trip distance) between bytes and typed fields. Deserialize checks the
 * leading packet id and then reads the six values through one shared cursor. Serialize writes the
 * id and the same six values in the same order from the caller's offset, then hands back the
 * advanced offset. The read order, the write order and the size constant describe a single layout
 * and must change together.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.INT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public class ESB_BLE_APP_MCU_DYNAMIC_1 {

	/**
	 * Each field object is created here because Deserialize only calls setValue on them and never
	 * replaces them.
	 */
	public ESB_BLE_APP_MCU_DYNAMIC_1(){
		UINT16_MotorVoltage 	 = new UINT16_T( 0);
		INT16_MotorTemperature   = new INT16_T( (short) 0);
		INT16_McuTemperature     = new INT16_T( (short) 0);
		UINT32_Odometer   		 = new UINT32_T( 0L);
		UINT16_RemainingDistance = new UINT16_T( 0);
		UINT32_TripDistance      = new UINT32_T( 0L);
	}

	/**
	 * The 17 bytes are 1 for the packet id, 2 each for voltage and the two temperatures, 4 for the
	 * odometer, 2 for remaining distance and 4 for trip distance. The sum 2+2+2+2+2+7 is a
	 * regrouping of 1+2+2+2+4+2+4.
	 */
	public static final UINT32_T UINT32_ESB_BLE_APP_MCU_DYNAMIC_1_SIZE =  new UINT32_T(
			2 + 2 +
					2 + 2 +
					2 + 7     );

	public UINT16_T UINT16_MotorVoltage;
	public INT16_T INT16_MotorTemperature;
	public INT16_T INT16_McuTemperature;
	public UINT32_T UINT32_Odometer;          		//[‰km]
	public UINT16_T UINT16_RemainingDistance; 		//[‰km]
	public UINT32_T UINT32_TripDistance;      		//[‰km]

	public void Deserialize( byte[] bytes ) throws EXCEPTION_BLE_ESB {
		BYTE_T BYTE_Temp         = new BYTE_T((short) 0);
		WORD_T WORD_Temp		 = new WORD_T(0);
		DWORD_T DWORD_Temp 	     = new DWORD_T(0L);
		UINT32_T UINT32_BytePntr;

		// The helper gets a fixed 0L and the buffer, leaves the packet id in BYTE_Temp and returns
		// the cursor that the six reads below share.
		UINT32_BytePntr = AppHelpers.readUint32FromBuffer(0L, bytes , BYTE_Temp);
		ESB_BLE_APP_PACKET_TE pckType = ESB_BLE_APP_PACKET_TE.valueOf(BYTE_Temp.getValue());

		// A packet of any other type is rejected before any field is written, and the message
		// includes the received type.
		if (pckType != ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MCU_DYNAMIC_1){
			throw new EXCEPTION_BLE_ESB(AppHelpers.appendPacketValue(pckType, AppHelpers.newStringBuilderFromString("Id del pacchetto non valido: ")));
		}

		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(bytes, UINT32_BytePntr, WORD_Temp);
		//TODO check type compatibility
		UINT16_MotorVoltage.setValue(WORD_Temp.getValue());


		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(bytes, UINT32_BytePntr, WORD_Temp);
		// The (short) cast keeps the low 16 bits as a signed value, so a raw word of 65535 becomes
		// -1. At the 0.01C/LSB scale noted in Serialize, that reads as -0.01 C.
		INT16_MotorTemperature.setValue((short)WORD_Temp.getValue());

		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(bytes, UINT32_BytePntr, WORD_Temp);
		INT16_McuTemperature.setValue((short)WORD_Temp.getValue());

		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(bytes, UINT32_BytePntr, DWORD_Temp);      //[0.001 km]
		// The odometer takes a full dword while remaining distance is one word. At 0.001 km per
		// unit, a word tops out at 65.535 km, while the dword reaches about 4,294,967 km.
		UINT32_Odometer.setValue(DWORD_Temp.getValue());

		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(bytes, UINT32_BytePntr, WORD_Temp);		 //[0.001 km]
		UINT16_RemainingDistance.setValue(WORD_Temp.getValue());

		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(bytes, UINT32_BytePntr, DWORD_Temp);     //[0.001 km]
		UINT32_TripDistance.setValue(DWORD_Temp.getValue());
	}

	public void Serialize(byte[] bytes,
						  UINT32_T UINT32_BytePntr )  throws EXCEPTION_BLE_ESB {


		BYTE_T BYTE_Temp = new BYTE_T((short) 0);
		WORD_T WORD_Temp = new WORD_T(0);
		DWORD_T DWORD_Temp = new DWORD_T(0L);

		// Every write below advances this cursor, which is built from the caller's pointer. The
		// caller's pointer is set from it only after the last field is written.
		UINT32_T UINT32_BytePntr_Iter = AppHelpers.createUint32WithValue(0L, UINT32_BytePntr, 0L);

		BYTE_Temp.setValue((short)ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MCU_DYNAMIC_1.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Temp, bytes, UINT32_BytePntr_Iter); //Write packet id

		WORD_Temp.setValue(UINT16_MotorVoltage.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(WORD_Temp, bytes, UINT32_BytePntr_Iter);        //motor voltage in MF2 notastion @0.0001V/LSB

		WORD_Temp.setValue(INT16_MotorTemperature.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(WORD_Temp, bytes, UINT32_BytePntr_Iter);        //motor temperature in MF2 notation @0.01C/LSB

		WORD_Temp.setValue(INT16_McuTemperature.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(WORD_Temp, bytes, UINT32_BytePntr_Iter);        //mcu temperature in MF2 notation @0.01C/LSB

		DWORD_Temp.setValue(UINT32_Odometer.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bytes, UINT32_BytePntr_Iter);      //[0.001 km]

		WORD_Temp.setValue(UINT16_RemainingDistance.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(WORD_Temp, bytes, UINT32_BytePntr_Iter);		 //[0.001 km]

		DWORD_Temp.setValue(UINT32_TripDistance.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bytes, UINT32_BytePntr_Iter);     //[0.001 km]

		// A pointer starting at 0 ends at 17, matching the size constant.
		UINT32_BytePntr.setValue(UINT32_BytePntr_Iter.getValue());
	}
}
