package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

/**
 * Reply to a packet: packet id 133, the id of the packet being answered, then its execution
 * status. A successful reply to a command is {133, 4, 1}.
 */
public class ESB_BLE_FOTA_GENERIC_RESP {

	/**
	 * One byte each for the packet id, the answered packet id and the status.
	 */
	public static final UINT32_T UINT32_ESB_BLE_FOTA_GENERIC_RESP_SIZE = new UINT32_T(1 + 1 + 1);

	/* Id of the BLE command associated with the response */
	public TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE ENUM_OtaBleCmdtId = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.ESB_BLE_FOTA_PACKET_INVALID;

	/**
	 * Only bytes 0 (KO) and 1 (OK) decode to a real status; any other byte becomes EXEC_INVALID
	 * (2).
	 */
	public TYPE_BLE_FOTA.ESB_BLE_FOTA_EXEC_TE   ENUM_CmdExecStatus = TYPE_BLE_FOTA.ESB_BLE_FOTA_EXEC_TE.ESB_BLE_FOTA_EXEC_INVALID;


	/**
	 * Accepts only packet id 133 in the first byte. An unknown id is reported as 134 in the
	 * message.
	 */
	public void Deserialize( byte [] buff ) throws EXCEPTION_BLE_FOTA {
		BYTE_T BYTE_var             = new BYTE_T( (short)0 );
		/* Index used to handle the write/read in the buffer */
		UINT32_T UINT32_index         = new UINT32_T(0);
		TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE ENUM_OtaBlePacketId;


		BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff( buff, /* Input data buffer */
				UINT32_index, /* Data buffer indexing */
				BYTE_var );

		ENUM_OtaBlePacketId = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.valueOf( BYTE_var.getValue() );
		if (  ENUM_OtaBlePacketId != TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.ESB_BLE_FOTA_GENERIC_RESP )
		{
			throw new EXCEPTION_BLE_FOTA( "Id del pacchetto non valido: " + ENUM_OtaBlePacketId.getValue() );
		}


		BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff( buff, /* Input data buffer */
				UINT32_index,  /* Data buffer indexing */
				BYTE_var );
		// Decoded with the packet-id table, so a byte it lacks, such as 5, becomes PACKET_INVALID.
		ENUM_OtaBleCmdtId = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.valueOf( BYTE_var.getValue() );

		BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff( buff, /* Input data buffer */
				UINT32_index, /* Data buffer indexing */
				BYTE_var );
		ENUM_CmdExecStatus = TYPE_BLE_FOTA.ESB_BLE_FOTA_EXEC_TE.valueOf( BYTE_var.getValue() );

		// Fields are assigned before these checks, so a throw leaves the decoded values in place.
		BLE_FOTA_CHK_VAR.CheckOtaBleCmdtId(
				ENUM_OtaBleCmdtId );
		BLE_FOTA_CHK_VAR.CheckCmdExecStatus(
				ENUM_CmdExecStatus );

	}


	public void Serialize( byte [] buff, /* Output data buffer */
										 UINT32_T UINT32_actSize ) throws EXCEPTION_BLE_FOTA {

		BYTE_T     BYTE_var         =   new BYTE_T( (short)0 );

		UINT32_T UINT32_index = AppHelpers.createUint32WithValue(0L, UINT32_actSize,0L);
		/* Check OtaBleCmdtId */
		BLE_FOTA_CHK_VAR.CheckOtaBleCmdtId(
				ENUM_OtaBleCmdtId );

		/* Check CmdExecStatus */
		BLE_FOTA_CHK_VAR.CheckCmdExecStatus(
				ENUM_CmdExecStatus );

		// Both checks above run before this first write, so a rejected field throws before buff is
		// written.
		BYTE_var.setValue ( (short) TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.ESB_BLE_FOTA_GENERIC_RESP.getValue() );

		BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff( BYTE_var,     /* Byte to write in the Output data buffer */
				buff,         /* Output data buffer */
				UINT32_index ); /* Index of the byte to write in the Output data buffer */


		BYTE_var.setValue ( (short) ENUM_OtaBleCmdtId.getValue() );

		BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff( BYTE_var,     /* Byte to write in the Output data buffer */
				buff,         /* Output data buffer */
				UINT32_index ); /* Index of the byte to write in the Output data buffer */

		BYTE_var.setValue( (short) ENUM_CmdExecStatus.getValue() );

		BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff( BYTE_var,     /* Byte to write in the Output data buffer */
				buff,         /* Output data buffer */
				UINT32_index ); /* Index of the byte to write in the Output data buffer */

		// The write index after the last byte becomes the reported packet length.
		UINT32_actSize.setValue ( UINT32_index.getValue() );

	}

}
