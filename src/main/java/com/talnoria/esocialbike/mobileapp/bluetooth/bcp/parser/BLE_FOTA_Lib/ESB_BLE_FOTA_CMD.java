/*
 * Encodes and decodes the three-byte FOTA command packet: packet id, FOTA type and command type,
 * in that order. Deserialize reads the bytes with one shared index object, turns each into its
 * TYPE_BLE_FOTA enum and rejects any packet id other than the command id. Serialize checks the two
 * public fields, then writes the same three bytes.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

/*
 * BLE FOTA command packet: packet id, FOTA type and command type.
 */
public class ESB_BLE_FOTA_CMD {

	/**
	 * 1 + 1 + 1 = 3 bytes, one for each field in the packet.
	 */
	public static final UINT32_T UINT32_ESB_BLE_FOTA_CMD_SIZE = new UINT32_T(1 + 1 + 1);

	public TYPE_BLE_FOTA.ESB_BLE_FOTA_TYPE_TE ENUM_FotaType = TYPE_BLE_FOTA.ESB_BLE_FOTA_TYPE_TE.ESB_BLE_FOTA_TYPE_INVALID;
	public TYPE_BLE_FOTA.ESB_BLE_FOTA_CMD_TYPE_TE ENUM_FotaCmd = TYPE_BLE_FOTA.ESB_BLE_FOTA_CMD_TYPE_TE.ESB_BLE_FOTA_CMD_TYPE_INVALID;


	public void Deserialize( byte [] buff) throws EXCEPTION_BLE_FOTA {
		BYTE_T BYTE_var = new BYTE_T((short) 0);
		UINT32_T UINT32_index = new UINT32_T(0);
		TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE ENUM_OtaBlePacketId;

		BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff( buff, UINT32_index, BYTE_var );

		ENUM_OtaBlePacketId=TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.valueOf( BYTE_var.getValue());

		// An unknown id becomes PACKET_INVALID first, so a first byte of 200 is reported in the
		// message as 134, not 200.
		if (  ENUM_OtaBlePacketId != TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.ESB_BLE_FOTA_CMD ){
			throw new EXCEPTION_BLE_FOTA("Id del pacchetto non valido: " + ENUM_OtaBlePacketId.getValue());
		}

		BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(  buff, UINT32_index, BYTE_var );
		ENUM_FotaType = TYPE_BLE_FOTA.ESB_BLE_FOTA_TYPE_TE.valueOf( BYTE_var.getValue() );
		BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(  buff, UINT32_index, BYTE_var);
		ENUM_FotaCmd = TYPE_BLE_FOTA.ESB_BLE_FOTA_CMD_TYPE_TE.valueOf( BYTE_var.getValue() );
		// Both fields are assigned before these checks run, so if one throws, this object already
		// holds the newly decoded values.
		BLE_FOTA_CHK_VAR.CheckFotaType(  ENUM_FotaType  );

		BLE_FOTA_CHK_VAR.CheckFotaCmd(  ENUM_FotaCmd ); }


	/**
	 * The checks run before any write, so a field left at its INVALID default stops this method
	 * before it writes anything. With INTERNAL_DEV and INST_START set, the bytes written are 4, 0,
	 * 2.
	 */
	public void Serialize( byte [] buff, UINT32_T UCHAR_actSize ) throws EXCEPTION_BLE_FOTA {
		BYTE_T            BYTE_var = new BYTE_T((short) 0);

		UINT32_T UINT32_index = AppHelpers.createUint32WithValue(0L,UCHAR_actSize,0L);
		/* Check variables */
		BLE_FOTA_CHK_VAR.CheckFotaType(  ENUM_FotaType  );

		BLE_FOTA_CHK_VAR.CheckFotaCmd(  ENUM_FotaCmd );

		BYTE_var.setValue( (short) TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.ESB_BLE_FOTA_CMD.getValue());
		BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff( BYTE_var, buff, UINT32_index );
		BYTE_var.setValue( (short) ENUM_FotaType.getValue());
		BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(BYTE_var, buff, UINT32_index );
		BYTE_var.setValue(  (short) ENUM_FotaCmd.getValue() );
		BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(BYTE_var, buff, UINT32_index );
		UCHAR_actSize.setValue ( UINT32_index.getValue()) ;

	}

}
