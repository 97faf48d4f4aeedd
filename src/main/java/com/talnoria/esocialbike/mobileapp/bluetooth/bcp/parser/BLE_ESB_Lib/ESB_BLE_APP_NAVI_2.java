package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

/**
 * Navigation update packet: one id byte, then status, next action, roundabout exit and a two-byte
 * distance, always in this order.
 */
public class ESB_BLE_APP_NAVI_2
{
	/**
	 * 1 id + 1 status + 1 action + 1 exit + 2 distance = 6 bytes. Keep this in step with the
	 * fields Serialize writes.
	 */
	public static final UINT32_T UINT32_ESB_BLE_APP_NAVI_2_SIZE = new UINT32_T(6); //Sum of the sizes of all attributes in the packet

	//Attributes:
	public TYPE_BLE_ESB.NAVIGATION_STATUS_TE ENUM_NavigatorStatus = TYPE_BLE_ESB.NAVIGATION_STATUS_TE.NAVIGATION_STATUS_INVALID;	//Status of the Navigator
	public TYPE_BLE_ESB.NAVIGATION_ACTION_TE ENUM_NextAction = TYPE_BLE_ESB.NAVIGATION_ACTION_TE.NAVIGATION_ACTION_INVALID;	//Next action to perform during navigation
	public UINT8_T UINT8_RoundaboutExitNumber = new UINT8_T((short) 0);	//Exit to take at the next roundabout
	public UINT16_T UINT16_DistToNextAction = new UINT16_T(0);	//Distance from the next action


	/**
	 * Fills the fields from ptrCharBCP, whose packet id must be ESB_BLE_APP_NAVI_2.
	 */
	public void Deserialize(byte[] ptrCharBCP) throws EXCEPTION_BLE_ESB
	{
		BYTE_T BYTE_Dummy = new BYTE_T((short) 0);
		WORD_T WORD_Dummy = new WORD_T(0);

		UINT32_T UINT32_BufIdx = AppHelpers.readUint32FromBuffer(0, ptrCharBCP, BYTE_Dummy);	//Deserializza l'id del pacchetto
		TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE ENUM_ESB_BLE_APP_PACKET = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(BYTE_Dummy.getValue());

		// A wrong id throws before any field is assigned, so the object keeps its previous values.
		if(ENUM_ESB_BLE_APP_PACKET != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_NAVI_2)//Check dell'id del pacchetto
		{
			//Build a specific error message and throw an exception
			String ErrStr = "Id del pacchetto non valido: ";
			ErrStr = AppHelpers.appendPacketValue(ENUM_ESB_BLE_APP_PACKET, AppHelpers.newStringBuilderFromString(ErrStr));

			throw new EXCEPTION_BLE_ESB(ErrStr);
		}
		else
		{
			//Se arriviamo qui, allora l'id del pacchetto è corretto!

			//Deserializziamo gli attributi del pacchetto e li mettiamo negli attributi della classe ESB_BLE_APP_NAVI_2, relativa al pacchetto
			//Leggiamo la variabile ENUM_NavigatorStatus
			BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(ptrCharBCP, UINT32_BufIdx, BYTE_Dummy);
			// UINT32_BufIdx is shared by every read, so this field order must match Serialize
			// exactly.
			ENUM_NavigatorStatus = TYPE_BLE_ESB.NAVIGATION_STATUS_TE.valueOf(BYTE_Dummy.getValue());
			//Leggiamo la variabile ENUM_NextAction
			BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(ptrCharBCP, UINT32_BufIdx, BYTE_Dummy);
			ENUM_NextAction = TYPE_BLE_ESB.NAVIGATION_ACTION_TE.valueOf(BYTE_Dummy.getValue());
			//Leggiamo la variabile UINT8_RoundaboutExitNumber
			BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(ptrCharBCP, UINT32_BufIdx, BYTE_Dummy);
			UINT8_RoundaboutExitNumber.setValue(BYTE_Dummy.getValue());
			//Leggiamo la variabile UINT16_DistToNextAction
			BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(ptrCharBCP, UINT32_BufIdx, WORD_Dummy);
			// The distance comes from the LE word read: bytes 0x2C then 0x01 give 300.
			UINT16_DistToNextAction.setValue(WORD_Dummy.getValue());

			//CHECK variabili deserializzate
			BLE_ESB_CHK_VAR.CheckNavigatorStatus(ENUM_NavigatorStatus);
			// The checks run after the fields are assigned, so if one throws, the object already
			// holds the new values.
			BLE_ESB_CHK_VAR.CheckNextAction(ENUM_NextAction);
		}
	}


	/**
	 * Writes the packet into ptrCharBCP, which needs room for UINT32_ESB_BLE_APP_NAVI_2_SIZE
	 * bytes. The written length comes back through ptrUINT32_BufSize.
	 */
	public void Serialize(byte[] ptrCharBCP,UINT32_T ptrUINT32_BufSize) throws EXCEPTION_BLE_ESB
	{
		BYTE_T BYTE_Dummy = new BYTE_T((short) 0);
		WORD_T WORD_Dummy = new WORD_T(0);

		UINT32_T UINT32_BufIdx = AppHelpers.createUint32WithValue(0, ptrUINT32_BufSize, 0);

		//CHECK variabili!!
		BLE_ESB_CHK_VAR.CheckNavigatorStatus(ENUM_NavigatorStatus);
		// Validation comes before the writes, so if it throws, nothing of this packet has been
		// written.
		BLE_ESB_CHK_VAR.CheckNextAction(ENUM_NextAction);

		//Adesso serializziamo nel buffer il packet
		//Inseriamo l'id del pacchetto
		BYTE_Dummy.setValue((short) TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_NAVI_2.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Dummy, ptrCharBCP, UINT32_BufIdx);
		//Inseriamo la variabile ENUM_NavigatorStatus
		BYTE_Dummy.setValue((short) ENUM_NavigatorStatus.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Dummy, ptrCharBCP, UINT32_BufIdx);
		//Inseriamo la variabile ENUM_NextAction
		BYTE_Dummy.setValue((short) ENUM_NextAction.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Dummy, ptrCharBCP, UINT32_BufIdx);
		//Inseriamo la variabile UINT8_RoundaboutExitNumber
		BYTE_Dummy.setValue(UINT8_RoundaboutExitNumber.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Dummy, ptrCharBCP, UINT32_BufIdx);
		//Inseriamo la variabile UINT16_DistToNextAction
		WORD_Dummy.setValue(UINT16_DistToNextAction.getValue());
		// Low byte first, per the LE helper: 300 (0x012C) goes out as 0x2C, 0x01.
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(WORD_Dummy, ptrCharBCP, UINT32_BufIdx);

		//copiamo in UINT32_BufSize la dimensione del buffer serializzato, ossia UINT32_BufIdx
		ptrUINT32_BufSize.setValue(UINT32_BufIdx.getValue());
	}
}
