/*
 * Holds the tracker events packet and converts it to and from a byte array in a fixed layout. The
 * layout is a one-byte packet id, a little-endian 4-byte session number, a little-endian 2-byte
 * event number, four flag bytes, two enum bytes, then 12 board status bytes. Deserialize checks
 * the id before it reads any field. Serialize writes the fields in the same order, so the two
 * methods must be changed together to keep the layout matched. Each method passes one index object
 * through every read or write helper, so the order of calls in the code is the byte order.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import static com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff;
import static com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE;
import static com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE;
import static com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff;
import static com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE;
import static com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR.ALARM_SOURCE_TE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR.TRK_OPERATIVE_MODE_TE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BOOL_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public class ESB_BLE_APP_TRK_EVENTS {
	
	/**
	 * Must stay declared above the size constant, because Java runs static initializers in text
	 * order and the size below reads this value when it is computed.
	 */
	private static UINT32_T boardStatusRegisterSize = new UINT32_T(12) ;
	/**
	 * Total packet bytes are 1 id + 12 register + 4 session + 2 event + 4 flags + 2 enums = 25,
	 * which is what Serialize writes.
	 */
	public static final UINT32_T	UINT32_ESB_BLE_APP_TRK_EVENTS_SIZE = new UINT32_T(1+boardStatusRegisterSize.getValue()+4+2+1+1+1+1+1+1);
	public UINT32_T					UINT32_BleSessionNumber;
	public UINT16_T		            UINT16_BleEventNumber;
	public BOOL_T               	BOOL_IsUserRegistered;
 	public BOOL_T               	BOOL_IsAntitheftOn;
 	public BOOL_T               	BOOL_IsCrashEnabled;
	public BOOL_T               	BOOL_IsAlarmOn;
	public ALARM_SOURCE_TE      	ENUM_AlarmSource;
	public TRK_OPERATIVE_MODE_TE	ENUM_TrkOperativeMode; 
 	/**
 	 * The array length comes from boardStatusRegisterSize, so the array and both the read and
 	 * write loops agree on 12 entries.
 	 */
 	public BYTE_T						vBYTE_BoardStatusRegister[] = new BYTE_T[(int)boardStatusRegisterSize.getValue()];

 	//CONSTRUCTORS
 	public ESB_BLE_APP_TRK_EVENTS() {
 		// Every field starts at zero or at the INVALID enum entry, so a fresh object is fully
 		// populated; Serialize dereferences every field and would throw on a null.
 		UINT32_BleSessionNumber   = new UINT32_T(0);
 		UINT16_BleEventNumber     = new UINT16_T(0);
		BOOL_IsUserRegistered     = new BOOL_T((short) 0);
 		BOOL_IsAntitheftOn        = new BOOL_T((short) 0);
 		BOOL_IsCrashEnabled       = new BOOL_T((short) 0);
 		BOOL_IsAlarmOn            = new BOOL_T((short) 0);
 		ENUM_AlarmSource          = ALARM_SOURCE_TE.ALARM_SOURCE_INVALID;
 		ENUM_TrkOperativeMode     = TRK_OPERATIVE_MODE_TE.TRK_OPERATIVE_MODE_INVALID; 
		
		// Each register slot gets its own BYTE_T, because Deserialize updates the slots in place
		// with setValue rather than replacing them.
		for( int i = 0; i < boardStatusRegisterSize.getValue(); i++ ) {
			vBYTE_BoardStatusRegister[i] = new BYTE_T((short) 0);
		}
	}
 	//METHODS
 	public void Deserialize( byte[] pData ) throws EXCEPTION_BLE_ESB 
	{

		BYTE_T     enumTmp      = new BYTE_T((short) 0);
		WORD_T     WORD_tmp     = new WORD_T(0);
		DWORD_T    DWORD_tmp    = new DWORD_T(0);
		UINT32_T   index        = new UINT32_T(0);
		UINT32_T   pBuffIndex = new UINT32_T(0);

		// Legge l'id del pacchetto e controlla che sia uguale a quello che deve essere
		pBuffIndex = AppHelpers.readUint32FromBuffer(0, pData, enumTmp) ;
		// The id was read from offset 0 into enumTmp, and the returned object becomes the position
		// used by every later read.
		ESB_BLE_APP_PACKET_TE packetId = ESB_BLE_APP_PACKET_TE.valueOf(enumTmp.getValue());
		// A wrong id throws before any field is overwritten, so a rejected buffer leaves the
		// object's previous values in place.
		if (  packetId != ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_TRK_EVENTS ) {
			throw new EXCEPTION_BLE_ESB(AppHelpers.appendPacketValue(packetId, AppHelpers.newStringBuilderFromString("Id del pacchetto non valido: ")));
		}
		// Legge i campi del pacchetto dal buffer
		BLE_ESB_PCKT_ReadDWordFromByteBuffLE( pData, pBuffIndex, DWORD_tmp );
		// The same pBuffIndex object goes to every read below, so the position carries from one
		// field to the next; reordering these calls changes which bytes land in which field.
		UINT32_BleSessionNumber.setValue(DWORD_tmp.getValue());
		
		BLE_ESB_PCKT_ReadWordFromByteBuffLE( pData, pBuffIndex, WORD_tmp );
		UINT16_BleEventNumber.setValue(WORD_tmp.getValue());
		
		BLE_ESB_PCKT_ReadByteFromByteBuff( pData, pBuffIndex, enumTmp );
		// Any nonzero byte becomes 1, so a flag sent as 0x02 reads back as 1, and Serialize later
		// writes it as 1.
		BOOL_IsUserRegistered.setValue(enumTmp.getValue()==0?(short) 0:(short) 1);
		
		BLE_ESB_PCKT_ReadByteFromByteBuff( pData, pBuffIndex, enumTmp );
		BOOL_IsAntitheftOn.setValue(enumTmp.getValue()==0?(short) 0:(short) 1);
		
		BLE_ESB_PCKT_ReadByteFromByteBuff( pData, pBuffIndex, enumTmp );
		BOOL_IsCrashEnabled.setValue(enumTmp.getValue()==0?(short) 0:(short) 1);
		
		BLE_ESB_PCKT_ReadByteFromByteBuff( pData, pBuffIndex, enumTmp );
		// Same 0/1 normalization as the other flags, with the test written the other way round.
		BOOL_IsAlarmOn.setValue(enumTmp.getValue()!=0?(short) 1:(short) 0);
		
		BLE_ESB_PCKT_ReadByteFromByteBuff( pData, pBuffIndex, enumTmp );
		// Enum bytes are mapped through valueOf, and the mode byte is read from the next position.
		ENUM_AlarmSource = ALARM_SOURCE_TE.valueOf(enumTmp.getValue());
		
		BLE_ESB_PCKT_ReadByteFromByteBuff( pData, pBuffIndex, enumTmp );
		ENUM_TrkOperativeMode = TRK_OPERATIVE_MODE_TE.valueOf(enumTmp.getValue());

		index.setValue(0);
		// Reads the trailing 12 register bytes in index order, filling slots 0 through 11.
		while( index.getValue() < this.boardStatusRegisterSize.getValue() ){
			BLE_ESB_PCKT_ReadByteFromByteBuff( pData, pBuffIndex, enumTmp );
			this.vBYTE_BoardStatusRegister[(int)(index.getValue())].setValue(enumTmp.getValue());   
			index.setValue(index.getValue()+1);
		}
	}

	/**
	 * On return, pLen is overwritten with the final write index; a full packet written from
	 * position 0 leaves it at 25.
	 */
	public void Serialize( byte[] pData, UINT32_T pLen ) throws EXCEPTION_BLE_ESB
	{
		BYTE_T    enumTmp      = new BYTE_T((short) 0);
		WORD_T    WORD_tmp     = new WORD_T(0);
		DWORD_T   DWORD_tmp    = new DWORD_T(0);
		UINT32_T  index        = new UINT32_T(0);
		UINT32_T  pBuffIndex = AppHelpers.createUint32WithValue(0,pLen,0);
		
		// Scrive l'id del pacchetto
		enumTmp.setValue((short)(ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_TRK_EVENTS.getValue()));
		// The id byte goes first so that Deserialize's id check finds it at offset 0.
		BLE_ESB_PCKT_WriteByteToByteBuff( enumTmp,  pData, pBuffIndex );
		
		// Scrive i campi del pacchetto
		DWORD_tmp.setValue(UINT32_BleSessionNumber.getValue());
		BLE_ESB_PCKT_WriteDWordToByteBuffLE( DWORD_tmp,  pData, pBuffIndex );

		WORD_tmp.setValue(UINT16_BleEventNumber.getValue());
		BLE_ESB_PCKT_WriteWordToByteBuffLE( WORD_tmp, pData, pBuffIndex);

		
		// The & 0xFF keeps only the low byte of the flag value; flags set by Deserialize are
		// already 0 or 1.
		enumTmp.setValue((short)(BOOL_IsUserRegistered.getValue()&0xFF));
		BLE_ESB_PCKT_WriteByteToByteBuff( enumTmp,  pData, pBuffIndex );
		
		enumTmp.setValue((short)(BOOL_IsAntitheftOn.getValue()&0xFF));
		BLE_ESB_PCKT_WriteByteToByteBuff( enumTmp, pData,  pBuffIndex );
		
		enumTmp.setValue((short)(BOOL_IsCrashEnabled.getValue()&0xFF));
		BLE_ESB_PCKT_WriteByteToByteBuff( enumTmp, pData, pBuffIndex  );
		
		enumTmp.setValue((short)(BOOL_IsAlarmOn.getValue()&0xFF));
		BLE_ESB_PCKT_WriteByteToByteBuff( enumTmp, pData, pBuffIndex  );
		
		// Enums are written as their numeric value, which is the same byte that valueOf maps back
		// in Deserialize.
		enumTmp.setValue((short)(ENUM_AlarmSource.getValue()));
		BLE_ESB_PCKT_WriteByteToByteBuff( enumTmp, pData, pBuffIndex  );
		
		enumTmp.setValue((short)(ENUM_TrkOperativeMode.getValue()));
		BLE_ESB_PCKT_WriteByteToByteBuff( enumTmp, pData,  pBuffIndex );

		index.setValue(0);
		// Register bytes are copied last, in slot order, to match the read loop.
		while( index.getValue() < this.boardStatusRegisterSize.getValue() ){
			enumTmp.setValue(this.vBYTE_BoardStatusRegister[(int) index.getValue()].getValue() );   
			BLE_ESB_PCKT_WriteByteToByteBuff( enumTmp, pData,  pBuffIndex );
			index.setValue(index.getValue()+1);
		}
		
		// Publishes the end position as the output length; callers read pLen, because the method
		// returns nothing.
		pLen.setValue(pBuffIndex.getValue());
	}
}
