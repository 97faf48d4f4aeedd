package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

/**
 * Navigation command packet: one id byte followed by a single command byte.
 */
public class ESB_BLE_APP_NAVI_CMD
{
	/**
	 * 1 id byte + 1 command byte = 2.
	 */
	public static final UINT32_T UINT32_ESB_BLE_APP_NAVI_CMD_SIZE = new UINT32_T(2); //Sum of the sizes of all attributes in the packet

	//Attributes:
	public TYPE_BLE_ESB.NAVIGATION_CMD_TE ENUM_NavigatorCmd = TYPE_BLE_ESB.NAVIGATION_CMD_TE.NAVIGATION_CMD_INVALID;		//Navigation command


	//Methods
	public void Deserialize(byte[] ptrCharBCP) throws EXCEPTION_BLE_ESB
	{
		BYTE_T BYTE_Dummy = new BYTE_T((short) 0);

		UINT32_T UINT32_BufIdx = AppHelpers.readUint32FromBuffer(0, ptrCharBCP, BYTE_Dummy);	//Deserializza l'id del pacchetto
		TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE ENUM_ESB_BLE_APP_PACKET = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(BYTE_Dummy.getValue());

		// A wrong id throws, and ENUM_NavigatorCmd keeps its previous value.
		if(ENUM_ESB_BLE_APP_PACKET != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_NAVI_CMD) //Check dell'id del pacchetto
		{
			//Build a specific error message and throw an exception
			String ErrStr = "Id del pacchetto non valido: ";
			ErrStr = AppHelpers.appendPacketValue(ENUM_ESB_BLE_APP_PACKET, AppHelpers.newStringBuilderFromString(ErrStr));

			throw new EXCEPTION_BLE_ESB(ErrStr);
		}
		else
		{
			//Se arriviamo qui, allora l'id del pacchetto è corretto!

			//Deserializziamo gli attributi del pacchetto e li mettiamo negli attributi della classe ESB_BLE_APP_NAVI_CMD, relativa al pacchetto
			//Leggiamo la variabile ENUM_NavigatorCmd
			BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(ptrCharBCP, UINT32_BufIdx, BYTE_Dummy);
			// The command byte directly follows the id. This position must match Serialize.
			ENUM_NavigatorCmd = TYPE_BLE_ESB.NAVIGATION_CMD_TE.valueOf(BYTE_Dummy.getValue());
		}
	}


	/**
	 * Writes exactly 2 bytes, the id and then the command, and reports that length through
	 * ptrUINT32_BufSize.
	 */
	public void Serialize(byte[] ptrCharBCP,UINT32_T ptrUINT32_BufSize) throws EXCEPTION_BLE_ESB
	{
		BYTE_T BYTE_Dummy = new BYTE_T((short) 0);

		UINT32_T UINT32_BufIdx = AppHelpers.createUint32WithValue(0, ptrUINT32_BufSize, 0);

		//Adesso serializziamo nel buffer il packet
		//Inseriamo l'id del pacchetto
		BYTE_Dummy.setValue((short) TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_NAVI_CMD.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Dummy, ptrCharBCP, UINT32_BufIdx);
		//Inseriamo la variabile ENUM_NavigatorCmd
		BYTE_Dummy.setValue((short) ENUM_NavigatorCmd.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Dummy, ptrCharBCP, UINT32_BufIdx);

		//copiamo in UINT32_BufSize la dimensione del buffer serializzato, ossia UINT32_BufIdx
		ptrUINT32_BufSize.setValue(UINT32_BufIdx.getValue());
	}
}
