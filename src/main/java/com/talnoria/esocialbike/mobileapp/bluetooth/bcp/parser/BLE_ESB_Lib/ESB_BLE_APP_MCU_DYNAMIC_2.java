/*
 * Converts the second dynamic MCU packet between bytes and seven 32-bit readings: vehicle speed
 * plus speed, torque and power for both the motor and the pedal. Deserialize checks the leading
 * packet id and reads the seven dwords in a fixed order through one cursor. Serialize writes the
 * id and the same seven values in that order from the caller's offset, then returns the advanced
 * offset through the same pointer object. Vehicle speed stays unsigned, while the six other values
 * are reinterpreted as signed on read.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.INT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

public class ESB_BLE_APP_MCU_DYNAMIC_2 {

	/**
	 * Fields are created once here. Deserialize fills them in place through setValue, so it relies
	 * on them already existing.
	 */
	public ESB_BLE_APP_MCU_DYNAMIC_2(){

		UINT32_VehicleSpeed	= new UINT32_T( 0L);        //[0.001kph/LSB]
		INT32_MotorSpeed	= new INT32_T( 0);              //[rpm/LSB]
		INT32_MotorTorque	= new INT32_T( 0);              //[0.001Nm/LSB]
		INT32_MotorPower	= new INT32_T( 0);              //[W/LSB]
		INT32_PedalSpeed	= new INT32_T( 0);              //[0.1rpm/LSB]
		INT32_PedalTorque	= new INT32_T( 0);              //[0.1Nm/LSB]
		INT32_PedalPower	= new INT32_T( 0);              //[W/LSB]

	}

	/**
	 * The 29 bytes are seven 4-byte values plus the 1-byte packet id.
	 */
	public static final UINT32_T UINT32_ESB_BLE_APP_MCU_DYNAMIC_2_SIZE =  new UINT32_T(
			4 +
					4 +
					4 +
					4 +
					4 +
					4 +
					4 +1 );

	public UINT32_T UINT32_VehicleSpeed;            //[0.001kph/LSB]
	public INT32_T INT32_MotorSpeed;                //[rpm/LSB]
	public INT32_T INT32_MotorTorque;               //[0.001Nm/LSB]
	public INT32_T INT32_MotorPower;                //[W/LSB]
	public INT32_T INT32_PedalSpeed;                //[0.1rpm/LSB]
	public INT32_T INT32_PedalTorque;               //[0.1Nm/LSB]
	public INT32_T INT32_PedalPower;                //[W/LSB]


	public void Deserialize( byte[] bytes ) throws EXCEPTION_BLE_ESB {
		BYTE_T BYTE_Temp         = new BYTE_T((short) 0);
		DWORD_T DWORD_Temp 	     = new DWORD_T(0L);
		UINT32_T UINT32_BytePntr;

		// The helper gets a fixed 0L and the buffer, leaves the packet id in BYTE_Temp and returns
		// the cursor shared by the seven reads.
		UINT32_BytePntr = AppHelpers.readUint32FromBuffer(0L, bytes , BYTE_Temp);

		ESB_BLE_APP_PACKET_TE pckType = ESB_BLE_APP_PACKET_TE.valueOf(BYTE_Temp.getValue());

		// Any other packet id throws before a field is assigned, with the received type in the
		// message.
		if (pckType != ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MCU_DYNAMIC_2){
			throw new EXCEPTION_BLE_ESB(AppHelpers.appendPacketValue(pckType, AppHelpers.newStringBuilderFromString("Id del pacchetto non valido: ")));
		}
		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(bytes, UINT32_BytePntr, DWORD_Temp);          //[0.001kph/LSB]
		// Vehicle speed goes into a UINT32_T with no cast, so it stays unsigned. A raw 30000 means
		// 30 kph at 0.001kph/LSB.
		UINT32_VehicleSpeed.setValue(DWORD_Temp.getValue());

		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(bytes, UINT32_BytePntr, DWORD_Temp);           //[rpm/LSB]
		// The (int) cast keeps the low 32 bits as a signed value, which lets motor and pedal
		// readings be negative. A raw 4294967295 becomes -1.
		INT32_MotorSpeed.setValue((int)DWORD_Temp.getValue());

		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(bytes, UINT32_BytePntr, DWORD_Temp);           //[0.001Nm/LSB]
		INT32_MotorTorque.setValue((int)DWORD_Temp.getValue());

		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(bytes, UINT32_BytePntr, DWORD_Temp);           //[W/LSB]
		INT32_MotorPower.setValue((int)DWORD_Temp.getValue());

		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(bytes, UINT32_BytePntr, DWORD_Temp);           //[0.1rpm/LSB]
		INT32_PedalSpeed.setValue((int)DWORD_Temp.getValue());

		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(bytes, UINT32_BytePntr, DWORD_Temp);           //[0.1Nm/LSB]
		INT32_PedalTorque.setValue((int)DWORD_Temp.getValue());

		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(bytes, UINT32_BytePntr, DWORD_Temp);           //[W/LSB]
		INT32_PedalPower.setValue((int)DWORD_Temp.getValue());
	}

	public void Serialize(byte[] bytes,
						  UINT32_T UINT32_BytePntr  )  throws EXCEPTION_BLE_ESB {



		BYTE_T BYTE_Temp = new BYTE_T((short) 0);
		DWORD_T DWORD_Temp = new DWORD_T(0L);

		// The writes below advance this cursor, which starts from the caller's pointer. The
		// caller's pointer receives the result only at the end.
		UINT32_T UINT32_BytePntr_Iter = AppHelpers.createUint32WithValue(0L, UINT32_BytePntr, 0L);

		BYTE_Temp.setValue((short)ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MCU_DYNAMIC_2.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Temp, bytes, UINT32_BytePntr_Iter); //Write packet id

		DWORD_Temp.setValue(UINT32_VehicleSpeed.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bytes, UINT32_BytePntr_Iter);        //[0.001kph/LSB]

		// Every value takes 4 bytes whatever its sign. Relative to the start, the id is at 0 and
		// the seven values begin at 1, 5, 9, 13, 17, 21 and 25.
		DWORD_Temp.setValue(INT32_MotorSpeed.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bytes, UINT32_BytePntr_Iter);        //[rpm/LSB]

		DWORD_Temp.setValue(INT32_MotorTorque.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bytes, UINT32_BytePntr_Iter);        //[0.001Nm/LSB]

		DWORD_Temp.setValue(INT32_MotorPower.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bytes, UINT32_BytePntr_Iter);        //[W/LSB]

		DWORD_Temp.setValue(INT32_PedalSpeed.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bytes, UINT32_BytePntr_Iter);        //[0.1rpm/LSB]

		DWORD_Temp.setValue(INT32_PedalTorque.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bytes, UINT32_BytePntr_Iter);        //[0.1Nm/LSB]

		DWORD_Temp.setValue(INT32_PedalPower.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bytes, UINT32_BytePntr_Iter);        //[W/LSB]

		// From a starting pointer p, the result is p+29.
		UINT32_BytePntr.setValue(UINT32_BytePntr_Iter.getValue());
	}
}
