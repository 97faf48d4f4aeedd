package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

/**
 * Test response packet: an id byte plus a 32-bit test number. It has the same layout as
 * ESB_BLE_APP_TEST_REQ, and only the id byte tells them apart.
 */
public class ESB_BLE_APP_TEST_RESP
{
	/**
	 * 1 id byte + 4 bytes of test number = 5.
	 */
	public static final UINT32_T UINT32_ESB_BLE_APP_TEST_RESP_SIZE = new UINT32_T(5); //Sum of the sizes of all attributes in the packet
	
	//Attributes:
	public UINT32_T UINT32_TestNum = new UINT32_T(0); //Test number
	
	//Methods
	public void Deserialize(byte[] ptrCharBCP) throws EXCEPTION_BLE_ESB
	{
		BYTE_T BYTE_Dummy = new BYTE_T((short) 0);
		DWORD_T DWORD_Dummy = new DWORD_T(0);
		
		UINT32_T UINT32_BufIdx = AppHelpers.readUint32FromBuffer(0, ptrCharBCP, BYTE_Dummy);	//Deserializza l'id del pacchetto
		TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE ENUM_ESB_BLE_APP_PACKET = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(BYTE_Dummy.getValue());
		
		// Any other id throws, including a test request packet, and UINT32_TestNum keeps its
		// previous value.
		if(ENUM_ESB_BLE_APP_PACKET != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_TEST_RESP)//Check dell'id del pacchetto
		{
			//Build a specific error message and throw an exception
			String ErrStr = "Id del pacchetto non valido: ";
			ErrStr = AppHelpers.appendPacketValue(ENUM_ESB_BLE_APP_PACKET, AppHelpers.newStringBuilderFromString(ErrStr));
			
			throw new EXCEPTION_BLE_ESB(ErrStr);
		}
		else
		{
			//Se arriviamo qui, allora l'id del pacchetto è corretto!
			
			//Deserializziamo gli attributi del pacchetto e li mettiamo negli attributi della classe ESB_BLE_APP_TEST_RESP, relativa al pacchetto
			//Leggiamo la variabile UINT32_TestNum
			BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(ptrCharBCP, UINT32_BufIdx, DWORD_Dummy);
			UINT32_TestNum.setValue(DWORD_Dummy.getValue());
		}
	}
		
		
	/**
	 * Writes 5 bytes, so ptrCharBCP must hold at least that. The length comes back through
	 * ptrUINT32_BufSize.
	 */
	public void Serialize(byte[] ptrCharBCP,UINT32_T ptrUINT32_BufSize) throws EXCEPTION_BLE_ESB
	{
		BYTE_T BYTE_Dummy = new BYTE_T((short) 0);
		DWORD_T DWORD_Dummy = new DWORD_T(0);
		
		UINT32_T UINT32_BufIdx = AppHelpers.createUint32WithValue(0, ptrUINT32_BufSize, 0);
		
		//Adesso serializziamo nel buffer il packet
		//Inseriamo l'id del pacchetto
		BYTE_Dummy.setValue((short) TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_TEST_RESP.getValue());
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(BYTE_Dummy, ptrCharBCP, UINT32_BufIdx);
		//Inseriamo la variabile UINT32_TestNum
		DWORD_Dummy.setValue(UINT32_TestNum.getValue());
		// Low byte first, per the LE helper: test number 258 (0x102) goes out as 02 01 00 00.
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(DWORD_Dummy, ptrCharBCP, UINT32_BufIdx);
		
		//copiamo in UINT32_BufSize la dimensione del buffer serializzato, ossia UINT32_BufIdx
		ptrUINT32_BufSize.setValue(UINT32_BufIdx.getValue());
	}
}
