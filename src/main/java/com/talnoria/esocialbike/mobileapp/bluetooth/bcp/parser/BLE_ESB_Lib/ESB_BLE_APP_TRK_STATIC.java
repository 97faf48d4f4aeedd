/*
 * Holds the tracker static-info packet and converts it to and from bytes. The packet lists up to
 * entityCount entities, each with a 2-byte part number and a 4-byte version. The layout is a
 * one-byte packet id, a count byte N, then N little-endian part numbers, then N version blocks of
 * four bytes each. All the part numbers come before all the versions rather than alternating by
 * entity. The encoded length depends on N, while the arrays are sized for entityCount. Deserialize
 * validates the id and N before storing them, and Serialize uses the same order.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import static com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff;
import static com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE;
import static com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff;
import static com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public class ESB_BLE_APP_TRK_STATIC {

	//CONSTANTS
	
	private static UINT32_T    entityCount = new UINT32_T(3);
	/**
	 * Both counts must be declared above the size constant, because it reads them during static
	 * initialization in text order.
	 */
	private static UINT32_T    entityVersionLength = new UINT32_T(4) ;
	/**
	 * The maximum length, reached when all three entities are present, is 1 id + 3*2 part numbers
	 * + 1 count + 3*4 version bytes = 20; with N = 1, only 1 + 1 + 2 + 4 = 8 bytes are used.
	 */
	public static final UINT32_T UINT32_ESB_BLE_APP_TRK_STATIC_SIZE = new UINT32_T(1+entityCount.getValue()*2+1+entityCount.getValue()*entityVersionLength.getValue());
	
	public UINT16_T[] 	            vUINT16_EntityPN = new UINT16_T[(int)entityCount.getValue()];
	public BYTE_T       			vBYTE_EntityVersion[][] = new BYTE_T[(int)entityCount.getValue()][(int)entityVersionLength.getValue()];
	/**
	 * Number of valid leading entries in the two arrays; the packet methods neither read nor write
	 * slots at or beyond it.
	 */
	public BYTE_T		        	BYTE_NumEntities;
	
	//CONSTRUCTORS
	
	public ESB_BLE_APP_TRK_STATIC() {
        BYTE_NumEntities              = new BYTE_T((short) 0);
		// Every slot is filled so that Deserialize can call setValue on it and Serialize can read
		// it without a null.
		for( int i = 0; i < entityCount.getValue(); i++ ) {
			vUINT16_EntityPN[i] = new UINT16_T(0); 
		}
		for( int i = 0; i < entityCount.getValue(); i++ ) {
			for( int j = 0; j < entityVersionLength.getValue(); j++ ) {
				vBYTE_EntityVersion[i][j] = new BYTE_T((short) 0); 
			}
		}
	}
	public void Deserialize( byte[] pData ) 
			throws EXCEPTION_BLE_ESB
	{

		BYTE_T     enumTmp      = new BYTE_T((short) 0);
		WORD_T     WORD_tmp     = new WORD_T(0);
		UINT32_T   index        = new UINT32_T(0);
		UINT32_T   index2       = new UINT32_T(0);
		UINT32_T   index3       = new UINT32_T(0);
		UINT32_T   pBuffIndex = new UINT32_T(0);

		// Legge l'id del pacchetto e controlla che sia uguale a quello che deve essere
		pBuffIndex = AppHelpers.readUint32FromBuffer(0, pData, enumTmp) ;
		ESB_BLE_APP_PACKET_TE packetId = ESB_BLE_APP_PACKET_TE.valueOf(enumTmp.getValue());
		if (  packetId != ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_TRK_STATIC ) {
			throw new EXCEPTION_BLE_ESB(AppHelpers.appendPacketValue(packetId, AppHelpers.newStringBuilderFromString("Id del pacchetto non valido: ")));
		}
		// Legge i campi del pacchetto dal buffer
		BLE_ESB_PCKT_ReadByteFromByteBuff( pData, pBuffIndex, enumTmp );
		// Rejects counts above entityCount (3) before storing anything, because the loops below
		// index the fixed arrays by this count; a byte of 4 would otherwise run past them.
		if ( enumTmp.getValue() < 0 || enumTmp.getValue() > entityCount.getValue() ) {
			throw new EXCEPTION_BLE_ESB("Numero di entita' non valido: " + enumTmp.getValue());
		}
		this.BYTE_NumEntities.setValue(enumTmp.getValue());

		index.setValue(0);
		// Reads all N part numbers first, each as a little-endian word, through the shared
		// pBuffIndex; slots from N up to 2 keep the values they held before this call.
		while( index.getValue() < this.BYTE_NumEntities.getValue() ){
			BLE_ESB_PCKT_ReadWordFromByteBuffLE( pData, pBuffIndex, WORD_tmp );
			this.vUINT16_EntityPN[(int) index.getValue()].setValue(WORD_tmp.getValue());   
			index.setValue(index.getValue()+1);
		}

		index2.setValue(0);
		// Then reads N blocks of four version bytes, one entity at a time; for N = 2 these fill
		// the 8 bytes after the 4 part-number bytes.
		while( index2.getValue() < this.BYTE_NumEntities.getValue() ){
			index3.setValue(0);
			while( index3.getValue() < entityVersionLength.getValue() ){
				BLE_ESB_PCKT_ReadByteFromByteBuff( pData, pBuffIndex, enumTmp );
				this.vBYTE_EntityVersion[(int) index2.getValue()][(int) index3.getValue()].setValue(enumTmp.getValue());   
				index3.setValue(index3.getValue()+1);
			}
			index2.setValue(index2.getValue()+1);
		}
	}
	
	/**
	 * BYTE_NumEntities must be within 0..entityCount, the range Deserialize enforces, because the
	 * loops index the arrays by it and nothing is checked here; pLen receives the end index, for
	 * example 14 for two entities written from position 0.
	 */
	public void Serialize( byte[] pData, UINT32_T pLen )  
			throws EXCEPTION_BLE_ESB
	{
		BYTE_T    enumTmp      = new BYTE_T((short) 0);
		WORD_T    WORD_tmp     = new WORD_T(0);
		UINT32_T  index        = new UINT32_T(0);
		UINT32_T  index2       = new UINT32_T(0);
		UINT32_T  index3       = new UINT32_T(0);
		UINT32_T  pBuffIndex = AppHelpers.createUint32WithValue(0,pLen,0);
		
		// Scrive l'id del pacchetto
		enumTmp.setValue((short) ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_TRK_STATIC.getValue());
		BLE_ESB_PCKT_WriteByteToByteBuff( enumTmp, pData, pBuffIndex);
		
		// Scrive i campi del pacchetto
		enumTmp.setValue(this.BYTE_NumEntities.getValue());
		// The count is written before the entries so the reader knows how many words and version
		// blocks follow.
		BLE_ESB_PCKT_WriteByteToByteBuff( enumTmp,pData,pBuffIndex );

		index.setValue(0);
		while( index.getValue() < this.BYTE_NumEntities.getValue() ){
			WORD_tmp.setValue(this.vUINT16_EntityPN[(int) index.getValue()].getValue());   
			BLE_ESB_PCKT_WriteWordToByteBuffLE( WORD_tmp,pData,pBuffIndex );
			index.setValue(index.getValue() + 1);
		}

		index2.setValue(0);
		// Version blocks are written after every part number, matching the read order.
		while( index2.getValue() < this.BYTE_NumEntities.getValue() ){
			index3.setValue(0);
			while( index3.getValue() < entityVersionLength.getValue() ){
				enumTmp.setValue(this.vBYTE_EntityVersion[(int) index2.getValue()][(int) index3.getValue()].getValue() );   
				BLE_ESB_PCKT_WriteByteToByteBuff( enumTmp,pData,pBuffIndex );
				index3.setValue(index3.getValue()+1);
			}
			index2.setValue(index2.getValue()+1);
		}
		// The end position becomes the output length in pLen.
		pLen.setValue(pBuffIndex.getValue());
	}
	
}
