package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

/**
 * FOTA status report: packet id 132, FOTA type, then result. For example, {132, 1, 2} reports
 * RES_OK for the external device.
 */
public class ESB_BLE_FOTA_STATUS {

	/**
	 * Three one-byte fields, the same size as the command packet.
	 */
	public static final UINT32_T UINT32_ESB_BLE_FOTA_STATUS_SIZE = new UINT32_T(1 + 1 + 1);
	public TYPE_BLE_FOTA.ESB_BLE_FOTA_TYPE_TE ENUM_FotaType = TYPE_BLE_FOTA.ESB_BLE_FOTA_TYPE_TE.ESB_BLE_FOTA_TYPE_INVALID;

	/**
	 * Result codes 0 to 4 decode to real values; any other byte becomes RES_INVALID (5).
	 */
	public TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE ENUM_OtaResult = TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE.ESB_BLE_FOTA_RES_INVALID;

	/**
	 * Accepts only packet id 132 in the first byte. Other ids throw, and unknown ones are reported
	 * as 134.
	 */
	public void Deserialize( byte [] buff ) throws EXCEPTION_BLE_FOTA {
		BYTE_T BYTE_var            = new BYTE_T( (short)0 );
		UINT32_T UINT32_index        =  new UINT32_T(0);
		TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE ENUM_OtaBlePacketId;


		BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff( buff, /* Input data buffer */
				UINT32_index,  /* Data buffer indexing */
				BYTE_var );

		ENUM_OtaBlePacketId = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.valueOf(BYTE_var.getValue() );


		if (  ENUM_OtaBlePacketId != TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.ESB_BLE_FOTA_STATUS )
		{
			throw new EXCEPTION_BLE_FOTA( "Id del pacchetto non valido: " + ENUM_OtaBlePacketId.getValue() );
		}


		BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(  buff, /* Input data buffer */
				UINT32_index,  /* Data buffer indexing */
				BYTE_var );

		ENUM_FotaType = TYPE_BLE_FOTA.ESB_BLE_FOTA_TYPE_TE.valueOf( BYTE_var.getValue() );

		BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff( buff, /* Input data buffer */
				UINT32_index,  /* Data buffer indexing */
				BYTE_var );

		ENUM_OtaResult = TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE.valueOf(BYTE_var.getValue());

		// Checks follow the reads, so on a throw both fields already hold the decoded values.
		BLE_FOTA_CHK_VAR.CheckFotaType(
				ENUM_FotaType );
		BLE_FOTA_CHK_VAR.CheckOtaResult( ENUM_OtaResult );

	}


	public void Serialize( byte [] buff, /* Output data buffer */
						   UINT32_T UINT32_actSize) throws EXCEPTION_BLE_FOTA {
		BYTE_T BYTE_var          =  new BYTE_T( (short) 0 );
		UINT32_T UINT32_index    =  AppHelpers.createUint32WithValue(0L,UINT32_actSize,0L);

		/* Check FotaType */
		BLE_FOTA_CHK_VAR.CheckFotaType(
				ENUM_FotaType );

		/* Check OtaResult */
		BLE_FOTA_CHK_VAR.CheckOtaResult(
				ENUM_OtaResult );

		// The checks ran first, so a rejected field throws before anything is written to buff.
		BYTE_var.setValue(  (short) TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.ESB_BLE_FOTA_STATUS.getValue() );

		BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff( BYTE_var,     /* Byte to write in the Output data buffer */
				buff,     /* Output data buffer */
				UINT32_index ); /* Index of the byte to write in the Output data buffer */

		BYTE_var.setValue( (short) ENUM_FotaType.getValue());

		BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff( BYTE_var,     /* Byte to write in the Output data buffer */
				buff,         /* Output data buffer */
				UINT32_index ); /* Index of the byte to write in the Output data buffer */

		BYTE_var.setValue(  (short) ENUM_OtaResult.getValue() );

		BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(BYTE_var,     /* Byte to write in the Output data buffer */
				buff,         /* Output data buffer */
				UINT32_index ); /* Index of the byte to write in the Output data buffer */

		// The index past the last written byte is reported as the packet length.
		UINT32_actSize.setValue( UINT32_index.getValue());

	}

}
