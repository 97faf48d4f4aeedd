package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.CHAR_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

/**
 * Address packet: one id byte, then a fixed run of addressLength characters, one per byte.
 */
public class ESB_BLE_APP_NAVI_3
{
	private static UINT32_T addressLength = new UINT32_T(40);//Lunghezza dell'indirizzo da BPC=>App, in caratteri
	/**
	 * Fixed when the class loads: 40 address characters + 1 id byte = 41.
	 */
	public static final UINT32_T UINT32_ESB_BLE_APP_NAVI_3_SIZE = new UINT32_T(addressLength.getValue()+1); //Sum of the sizes of all attributes in the packet

	//Attributes:
	public CHAR_T [ ] vCHAR_Address; //Indirizzo, un carattere per elemento

	//Constructor
	public ESB_BLE_APP_NAVI_3()
	{
		// The array length and both loops all use addressLength, so they stay in step.
		vCHAR_Address = new CHAR_T[(int) addressLength.getValue()];
		for(int k=0;k < addressLength.getValue();k++)
		{
			// Every slot starts at 0, so a fresh object serializes as the id followed by 40 zero
			// bytes.
			vCHAR_Address[k] = new CHAR_T((byte)0);
		}
	}

	//Methods
	public void Deserialize(byte[] ptrCharBCP) throws EXCEPTION_BLE_ESB
	{
		BYTE_T BYTE_Dummy = new BYTE_T((short) 0);
		UINT32_T i = new UINT32_T(0);
		UINT32_T UINT32_BufIdx = AppHelpers.readUint32FromBuffer(0,ptrCharBCP,BYTE_Dummy);	//Deserializza l'id del pacchetto
		TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE ENUM_ESB_BLE_APP_PACKET = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(BYTE_Dummy.getValue());

		// A wrong id throws before vCHAR_Address is touched.
		if(ENUM_ESB_BLE_APP_PACKET != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_NAVI_3)//Check dell'id del pacchetto
		{
			//Build a specific error message and throw an exception
			String ErrStr = "Id del pacchetto non valido: ";
			ErrStr = AppHelpers.appendPacketValue(ENUM_ESB_BLE_APP_PACKET, AppHelpers.newStringBuilderFromString(ErrStr));

			throw new EXCEPTION_BLE_ESB(ErrStr);
		}
		else
		{
			//Se arriviamo qui, allora l'id del pacchetto è corretto!
			//Deserializziamo gli attributi del pacchetto e li mettiamo negli attributi della classe ESB_BLE_APP_NAVI_3, relativa al pacchetto
			//Leggiamo la variabile vCHAR_Address
			for(i.setValue(0); i.getValue()<addressLength.getValue();i.setValue(i.getValue()+1))
				{	
				    // All 40 bytes are always read. There is no terminator and no shorter length.
				    BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(ptrCharBCP, UINT32_BufIdx, BYTE_Dummy);
				    // The (byte) cast keeps only the low 8 bits, so a read value of 200 is stored
				    // as -56.
				    vCHAR_Address[(int) i.getValue()].setValue((byte) BYTE_Dummy.getValue());
				}
		}
	}


	/**
	 * Writes the id and all 40 characters, 41 bytes in all, so ptrCharBCP must hold at least that.
	 */
	public void Serialize(byte[] ptrCharBCP,UINT32_T ptrUINT32_BufSize) throws EXCEPTION_BLE_ESB
	{
		BYTE_T BYTE_Dummy = new BYTE_T((short) 0);
		UINT32_T i = new UINT32_T(0);

		UINT32_T UINT32_BufIdx = AppHelpers.createUint32WithValue(0,ptrUINT32_BufSize,0);

		//Adesso serializziamo nel buffer il packet
		//Inseriamo l'id del pacchetto
		BYTE_Dummy.setValue((short) TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_NAVI_3.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Dummy, ptrCharBCP, UINT32_BufIdx);
		
		//Inseriamo la variabile vCHAR_Address
		for(i.setValue(0); i.getValue()<addressLength.getValue();i.setValue(i.getValue()+1))
		{
		    BYTE_Dummy.setValue((short) vCHAR_Address[(int)i.getValue()].getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Dummy, ptrCharBCP, UINT32_BufIdx);
		}
		//copiamo in UINT32_BufSize la dimensione del buffer serializzato, ossia UINT32_BufIdx
		ptrUINT32_BufSize.setValue(UINT32_BufIdx.getValue());
	}
}
