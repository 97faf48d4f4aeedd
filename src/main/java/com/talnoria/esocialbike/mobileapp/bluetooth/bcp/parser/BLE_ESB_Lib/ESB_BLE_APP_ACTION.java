/*
 * Holds one action packet and converts it to and from bytes in a fixed order: packet identifier,
 * command byte, 16-bit little-endian command parameter, then 15 additional bytes. Deserialize
 * checks the identifier before it fills any field, then reads the rest with the BLE_ESB_PCKT
 * helpers through one shared offset cursor. Serialize writes the same layout through its own
 * cursor and reports the final offset through its length argument. Both depend on the constructor
 * having created all 15 additional-data elements.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public class ESB_BLE_APP_ACTION {
	
	/**
	 * Sets both the size of the additional-data array and the number of iterations in both the
	 * read loop and the write loop. A change here changes the packet length, which is stated
	 * separately in UINT32_ESB_BLE_APP_ACTION_SIZE.
	 */
	private static UINT32_T additionalDataLength = new UINT32_T(15);
	
	/* Identificativo pacchetto (1) + Comando (1) + Parametro del comando (2) + Informazioni addizionali comando (15) */
	public static final UINT32_T UINT32_ESB_BLE_APP_ACTION_SIZE = new UINT32_T( 19L );

	public BYTE_T vBYTE_BleCmdAdditionalData[];
	/**
	 * Stays REMOTE_CMD_INVALID until Deserialize or a caller sets it.
	 */
	public TYPE_ESBVAR.REMOTE_CMD_TE ENUM_RemoteCmd;
	public UINT16_T UINT16_RemoteCmdParam;
	
	/**
	 * Every array slot gets its own BYTE_T. Serialize calls getValue on each element, and
	 * Deserialize calls setValue on each, so a null slot would throw NullPointerException.
	 */
	public ESB_BLE_APP_ACTION() {
		this.vBYTE_BleCmdAdditionalData = new BYTE_T[(int)additionalDataLength.getValue()];
		this.ENUM_RemoteCmd = TYPE_ESBVAR.REMOTE_CMD_TE.REMOTE_CMD_INVALID;
		this.UINT16_RemoteCmdParam = new UINT16_T(0);
		
		for ( int i = 0;i < additionalDataLength.getValue();i++ ) {
			vBYTE_BleCmdAdditionalData[i] = new BYTE_T((short)0);
		}	
	}
	
	public void Deserialize(byte pbBuffer[])throws EXCEPTION_BLE_ESB
	{
		BYTE_T ID 				= new BYTE_T((short)0);
		WORD_T HWord 			= new WORD_T(0);
		
		UINT32_T ui32Counter 	= new UINT32_T(0); 
		
		// Reads the packet id into ID and returns the offset that follows it
		UINT32_T ui32Offset = AppHelpers.readUint32FromBuffer(0L, pbBuffer, ID);
		// The identifier is checked before any field is assigned, so a packet with the wrong
		// identifier leaves this object unchanged.
		TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE ENUM_AppPacketId = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(ID.getValue());
		if(ENUM_AppPacketId!=TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_ACTION){
			throw new EXCEPTION_BLE_ESB( AppHelpers.appendPacketValue(ENUM_AppPacketId, new StringBuilder("Id del pacchetto non valido: ")));
		}
		
		// Read a single byte from byte buffer
		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(pbBuffer, ui32Offset, ID);
		this.ENUM_RemoteCmd = TYPE_ESBVAR.REMOTE_CMD_TE.valueOf( (int) ID.getValue()  );
				
		
		// Read a uint16 from byte buffer
		BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(pbBuffer, ui32Offset, HWord);
		this.UINT16_RemoteCmdParam.setValue( HWord.getValue() );
		
		
	
		ui32Counter.setValue(0);
	    while(  ui32Counter.getValue() < additionalDataLength.getValue() ) {
	    	
		    // Values are copied into the existing BYTE_T elements rather than replacing them. A
		    // buffer shorter than the full layout throws ArrayIndexOutOfBoundsException partway
		    // through, leaving the command and parameter already updated.
		    BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(pbBuffer, ui32Offset, ID);
		    this.vBYTE_BleCmdAdditionalData[ (int) ui32Counter.getValue() ].setValue( ID.getValue() );
	    		    	
	    	ui32Counter.setValue( ui32Counter.getValue() + 1 );
	    }
				
	}
	
	/**
	 * pui32BufferLength is both input and output: it is handed to the helper that builds the
	 * starting offset, and on return it holds the offset just past the last byte written.
	 */
	public void Serialize(byte pbBuffer[],UINT32_T pui32BufferLength)throws EXCEPTION_BLE_ESB{
		BYTE_T ID 			= new BYTE_T((short)0);
		WORD_T HWord 		= new WORD_T(0);
		
		UINT32_T ui32Offset = AppHelpers.createUint32WithValue(0L, pui32BufferLength, 0L);
		UINT32_T ui32Counter = new UINT32_T(0);
		
		// Identificativo del pacchetto
		ID.setValue( (short) TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_ACTION.getValue() );
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(ID, pbBuffer, ui32Offset);
		
		// Comando
		ID.setValue( (short) ENUM_RemoteCmd.getValue() );
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(ID, pbBuffer, ui32Offset);
		
		// Parametro del comando
		HWord.setValue( this.UINT16_RemoteCmdParam.getValue() );
		// A parameter of 0x1234 is written as 0x34 0x12, matching the order Deserialize reads.
		BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(HWord, pbBuffer, ui32Offset);
		
		
		
		// Informazioni addizionali comando
		ui32Counter.setValue(0);
		while( ui32Counter.getValue() < additionalDataLength.getValue() ){
			ID.setValue( this.vBYTE_BleCmdAdditionalData[ (int) ui32Counter.getValue() ].getValue()  );
			BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(ID, pbBuffer, ui32Offset);
			ui32Counter.setValue( ui32Counter.getValue() + 1 );
		}
		
		// After the 1 + 1 + 2 + 15 writes, the offset has advanced by 19 bytes, which equals
		// UINT32_ESB_BLE_APP_ACTION_SIZE.
		pui32BufferLength.setValue( ui32Offset.getValue() );
		
	}
	
}
