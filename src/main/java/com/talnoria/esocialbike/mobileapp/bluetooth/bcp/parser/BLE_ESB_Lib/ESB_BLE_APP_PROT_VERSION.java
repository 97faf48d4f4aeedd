package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

/**
 * Protocol version packet: one id byte, then protocolVersionLength raw bytes.
 */
public class ESB_BLE_APP_PROT_VERSION
{
	private static UINT32_T protocolVersionLength = new UINT32_T(3);//Lunghezza della versione del protocollo, in byte

	/**
	 * Fixed when the class loads: 3 version bytes + 1 id byte = 4.
	 */
	public static final UINT32_T UINT32_ESB_BLE_APP_PROT_VERSION_SIZE = new UINT32_T(protocolVersionLength.getValue()+1); //Sum of the sizes of all attributes in the packet

	//Attributes:
	public BYTE_T [] vBYTE_ProtocolVersion;//Versione del protocollo


	//Constructor
	public ESB_BLE_APP_PROT_VERSION()
	{
		vBYTE_ProtocolVersion = new BYTE_T[(int) protocolVersionLength.getValue()];
		for(int k=0;k < protocolVersionLength.getValue();k++)
		{
			// Every slot starts at 0, so a fresh object serializes as the id followed by three
			// zero bytes.
			vBYTE_ProtocolVersion[k] = new BYTE_T((short)0);
		}
	}

	//Methods
	public void Deserialize(byte[] ptrCharBCP) throws EXCEPTION_BLE_ESB
	{
		BYTE_T BYTE_Dummy = new BYTE_T((short) 0);

		UINT32_T i = new UINT32_T(0);
		UINT32_T UINT32_BufIdx = AppHelpers.readUint32FromBuffer(0,ptrCharBCP,BYTE_Dummy);	//Deserializza l'id del pacchetto
		TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE ENUM_ESB_BLE_APP_PACKET = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(BYTE_Dummy.getValue());

		// A wrong id throws before vBYTE_ProtocolVersion is touched.
		if(ENUM_ESB_BLE_APP_PACKET != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_PROT_VERSION)//Check dell'id del pacchetto
		{
			//Build a specific error message and throw an exception
			String  ErrStr  = "Id del pacchetto non valido: ";
			 ErrStr = AppHelpers.appendPacketValue(ENUM_ESB_BLE_APP_PACKET, AppHelpers.newStringBuilderFromString(ErrStr));

			throw new EXCEPTION_BLE_ESB(ErrStr);
		}
		else
		{
			//Se arriviamo qui, allora l'id del pacchetto è corretto!

			for(i.setValue(0); i.getValue()<protocolVersionLength.getValue();i.setValue(i.getValue()+1))
				{	
					// The bytes are copied as they come, in order, with no range check. The order
					// must match Serialize.
					BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(ptrCharBCP, UINT32_BufIdx, BYTE_Dummy);
					vBYTE_ProtocolVersion[(int) i.getValue()].setValue(BYTE_Dummy.getValue());
				}
		}
	}


	/**
	 * Writes the id and the three version bytes, 4 in all, so ptrCharBCP must hold at least that.
	 */
	public void Serialize(byte[] ptrCharBCP,UINT32_T ptrUINT32_BufSize) throws EXCEPTION_BLE_ESB
	{
		BYTE_T BYTE_Dummy = new BYTE_T((short) 0);
		UINT32_T i = new UINT32_T(0);

		UINT32_T UINT32_BufIdx = AppHelpers.createUint32WithValue(0,ptrUINT32_BufSize,0);

		//Adesso serializziamo nel buffer il packet
		//Inseriamo l'id del pacchetto
		BYTE_Dummy.setValue((short) TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_PROT_VERSION.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Dummy, ptrCharBCP, UINT32_BufIdx);

		for(i.setValue(0); i.getValue()<protocolVersionLength.getValue();i.setValue(i.getValue()+1))
		{	
			BYTE_Dummy.setValue(vBYTE_ProtocolVersion[(int) i.getValue()].getValue());
			BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Dummy, ptrCharBCP, UINT32_BufIdx);
		}
		//copiamo in UINT32_BufSize la dimensione del buffer serializzato, ossia UINT32_BufIdx
		ptrUINT32_BufSize.setValue(UINT32_BufIdx.getValue());
	}
}
