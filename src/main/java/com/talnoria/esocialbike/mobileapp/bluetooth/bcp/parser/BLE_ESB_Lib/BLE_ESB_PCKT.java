/*
 * Static helpers that read and write unsigned 1-, 2-, 3- and 4-byte values in a byte array, in
 * big- or little-endian order. A UINT32_T offset serves as an in/out cursor. Each method works on
 * a private copy of the offset and writes the advanced position back only at the end. Wider
 * readers and writers are built from the word helpers, and those from the byte helpers, so byte
 * order is decided at the word and double-word level. The class also holds a packet-identifier
 * check and a boolean-to-integer conversion.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public final class BLE_ESB_PCKT {
	
	/**
	 * Reads one byte at offset and advances offset by 1. An index outside the buffer throws
	 * ArrayIndexOutOfBoundsException before the write-back, so the caller's offset stays
	 * unchanged.
	 */
	public static void BLE_ESB_PCKT_ReadByteFromByteBuff(    byte[] buffer,UINT32_T offset,BYTE_T value   ) {
		UINT32_T localOffset;
		localOffset = new UINT32_T(0);
		localOffset.setValue( offset.getValue()   );
		// The & 0xff turns Java's signed byte into 0..255. For example, byte -1 (0xFF) becomes
		// 255, not -1.
		value.setValue( (short) ( buffer[(int)localOffset.getValue()] & 0xff) );
		localOffset.setValue( localOffset.getValue() + 1 );
		offset.setValue( localOffset.getValue()   );
	   
	}

	/**
	 * Reads 4 bytes with the first word as the high word. Bytes 0x01 0x02 0x03 0x04 give
	 * 0x01020304, and offset advances by 4. If either word read fails, the caller's offset keeps
	 * its starting value, because only the local copy has moved.
	 */
	public static void BLE_ESB_PCKT_ReadDWordFromByteBuffBE(    byte[] buffer,UINT32_T offset,DWORD_T value   ) {
		WORD_T Word1;
		Word1 = new WORD_T(0);
		WORD_T Word2;
		Word2 = new WORD_T(0);
		DWORD_T DWord;
		DWord = new DWORD_T(0);
		UINT32_T localOffset;
		localOffset = new UINT32_T(0);
		localOffset.setValue( offset.getValue()   );
		BLE_ESB_PCKT_ReadWordFromByteBuffBE( buffer,localOffset,Word1   );
		BLE_ESB_PCKT_ReadWordFromByteBuffBE( buffer,localOffset,Word2   );
		DWord.setWordH( Word1   );
		DWord.setWordL( Word2   );
		value.setValue( DWord.getValue()   );
		offset.setValue( localOffset.getValue()   );
	   
	}

	/**
	 * Reads 4 bytes with the first little-endian word as the low word. Bytes 0x04 0x03 0x02 0x01
	 * give low word 0x0102 and high word 0x0304, for 0x03040102... no; the low word reads 0x0304
	 * and the high word 0x0102, giving 0x01020304.
	 */
	public static void BLE_ESB_PCKT_ReadDWordFromByteBuffLE(    byte[] buffer,UINT32_T offset,DWORD_T value   ) {
		WORD_T Word1;
		Word1 = new WORD_T(0);
		WORD_T Word2;
		Word2 = new WORD_T(0);
		DWORD_T DWord;
		DWord = new DWORD_T(0);
		UINT32_T localOffset;
		localOffset = new UINT32_T(0);
		localOffset.setValue( offset.getValue()   );
		BLE_ESB_PCKT_ReadWordFromByteBuffLE( buffer,localOffset,Word2   );
		BLE_ESB_PCKT_ReadWordFromByteBuffLE( buffer,localOffset,Word1   );

		DWord.setWordL( Word2   );
		DWord.setWordH( Word1   );
		value.setValue( DWord.getValue()   );
		offset.setValue( localOffset.getValue()   );
	   
	}

	/**
	 * Looks only at the byte at index 0, whatever cursor the caller uses elsewhere. It throws
	 * unless that byte decodes to one of the listed packet identifiers. The exception message
	 * carries the raw byte value (0..255), not the enum name.
	 */
	public static void BLE_ESB_PCKT_ReadPacketId(    byte[] buffer,TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE PacketId   )throws EXCEPTION_BLE_ESB {
		BYTE_T Temp;
		Temp = new BYTE_T((short) 0);
		BLE_ESB_PCKT_ReadByteFromByteBuff( buffer, new UINT32_T(0), Temp   );
		PacketId = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(  Temp.getValue()  );
		switch(PacketId)
		{
			case ESB_BLE_APP_DATA_REQUEST:
			case ESB_BLE_APP_PROT_VERSION:
			case ESB_BLE_APP_BMS_STATIC:
			case ESB_BLE_APP_BMS_DYNAMIC_1:
			case ESB_BLE_APP_BMS_DYNAMIC_2:
			case ESB_BLE_APP_BMS_EVENTS:
			case ESB_BLE_APP_MCU_STATIC:
			case ESB_BLE_APP_MCU_DYNAMIC_1:
			case ESB_BLE_APP_MCU_DYNAMIC_2:
			case ESB_BLE_APP_MCU_EVENTS:
			case ESB_BLE_APP_GENERIC_EVENTS:
			case ESB_BLE_APP_EXTRA_STATIC:
			case ESB_BLE_APP_TRK_STATIC:
			case ESB_BLE_APP_TRK_EVENTS:
			case ESB_BLE_APP_MODEM_STATIC:
			case ESB_BLE_APP_MODEM_EVENTS:
			case ESB_BLE_APP_ACTION:
			case ESB_BLE_APP_ACTION_RESPONSE:
			case ESB_BLE_APP_NAVI_1:
			case ESB_BLE_APP_NAVI_2:
			case ESB_BLE_APP_NAVI_3:
			case ESB_BLE_APP_NAVI_CMD:
			case ESB_BLE_APP_TEST_REQ:
			case ESB_BLE_APP_TEST_RESP:
			case ESB_BLE_APP_GENERIC_RESPONSE:
				break;
			default:
				throw new EXCEPTION_BLE_ESB( "Identificativo del pacchetto non valido : " + Temp.getValue());
		}
	   
	}

	/**
	 * Reads a 3-byte value in big-endian order. The first byte becomes the low byte of the high
	 * word, and the next big-endian word becomes the low word. Bytes 0x01 0x02 0x03 give
	 * 0x00010203, and offset advances by 3. Bits 24-31 are always zero.
	 */
	public static void BLE_ESB_PCKT_ReadSmallDWordFromByteBuffBE(    byte[] buffer,UINT32_T offset,DWORD_T value   ) {
		BYTE_T Byte;
		Byte = new BYTE_T((short) 0);
		WORD_T Word;
		Word = new WORD_T(0);
		WORD_T TempWord;
		TempWord = new WORD_T(0);
		DWORD_T DWord;
		DWord = new DWORD_T(0);
		UINT32_T localOffset;
		localOffset = new UINT32_T(0);
		localOffset.setValue( offset.getValue()   );
		BLE_ESB_PCKT_ReadByteFromByteBuff( buffer,localOffset,Byte   );
		BLE_ESB_PCKT_ReadWordFromByteBuffBE( buffer,localOffset,Word   );
		TempWord.setByteL( Byte   );
		DWord.setWordH( TempWord   );
		DWord.setWordL( Word   );
		value.setValue( DWord.getValue()   );
		offset.setValue( localOffset.getValue()   );
	   
	}

	/**
	 * Mirror of the big-endian 3-byte read: a little-endian word first, as the low word, then one
	 * byte as bits 16-23. Bytes 0x03 0x02 0x01 give 0x00010203, and offset advances by 3.
	 */
	public static void BLE_ESB_PCKT_ReadSmallDWordFromByteBuffLE(    byte[] buffer,UINT32_T offset,DWORD_T value   ) {
		WORD_T Word;
		Word = new WORD_T(0);
		WORD_T TempWord;
		TempWord = new WORD_T(0);
		DWORD_T DWord;
		DWord = new DWORD_T(0);
		UINT32_T localOffset;
		localOffset = new UINT32_T(0);
		BYTE_T Byte;
		Byte = new BYTE_T((short) 0);
		localOffset.setValue( offset.getValue()   );
		BLE_ESB_PCKT_ReadWordFromByteBuffLE( buffer,localOffset,Word   );
		BLE_ESB_PCKT_ReadByteFromByteBuff( buffer,localOffset,Byte   );
		DWord.setWordL( Word   );
		TempWord.setByteL( Byte   );
		DWord.setWordH( TempWord   );
		value.setValue( DWord.getValue()   );
		offset.setValue( localOffset.getValue()   );
	   
	}

	/**
	 * The first byte goes to setByteH and the second to setByteL. Bytes 0x12 0x34 give 0x1234, and
	 * offset advances by 2.
	 */
	public static void BLE_ESB_PCKT_ReadWordFromByteBuffBE(    byte[] buffer,UINT32_T offset,WORD_T value   ) {
		BYTE_T Byte1;
		Byte1 = new BYTE_T((short) 0);
		BYTE_T Byte2;
		Byte2 = new BYTE_T((short) 0);
		WORD_T Word;
		Word = new WORD_T(0);
		UINT32_T localOffset;
		localOffset = new UINT32_T(0);
		localOffset.setValue( offset.getValue()   );
		BLE_ESB_PCKT_ReadByteFromByteBuff( buffer,localOffset,Byte1   );
		BLE_ESB_PCKT_ReadByteFromByteBuff( buffer,localOffset,Byte2   );
		Word.setByteH( Byte1   );
		Word.setByteL( Byte2   );
		value.setValue( Word.getValue()   );
		offset.setValue( localOffset.getValue()   );
	   
	}

	/**
	 * The first byte read is stored as the low byte. Bytes 0x34 0x12 give 0x1234.
	 */
	public static void BLE_ESB_PCKT_ReadWordFromByteBuffLE(    byte[] buffer,UINT32_T offset,WORD_T value   ) {
		BYTE_T Byte1;
		Byte1 = new BYTE_T((short) 0);
		BYTE_T Byte2;
		Byte2 = new BYTE_T((short) 0);
		WORD_T Word;
		Word = new WORD_T(0);
		UINT32_T localOffset;
		localOffset = new UINT32_T(0);
		localOffset.setValue( offset.getValue()   );
		BLE_ESB_PCKT_ReadByteFromByteBuff( buffer,localOffset,Byte2   );
		BLE_ESB_PCKT_ReadByteFromByteBuff( buffer,localOffset,Byte1   );
		Word.setByteL( Byte2   );
		Word.setByteH( Byte1   );
		value.setValue( Word.getValue()   );
		offset.setValue( localOffset.getValue()   );
	   
	}

	/**
	 * Writes the low 8 bits of value at offset and advances offset by 1. A value of 0x1FF writes
	 * 0xFF. The buffer must already be large enough, because nothing grows it.
	 */
	public static void BLE_ESB_PCKT_WriteByteToByteBuff(    BYTE_T value,byte[] buffer,UINT32_T offset   ) {
		UINT32_T localOffset;
		localOffset = new  UINT32_T(0);
		localOffset.setValue( offset.getValue()   );
		buffer[(int)localOffset.getValue()] = (byte) (value.getValue() & 0xFF);
		localOffset.setValue( localOffset.getValue()+1   );
		offset.setValue( localOffset.getValue()   );
	   
	}

	/**
	 * Writes the high word and then the low word, each big-endian. 0x01020304 becomes 0x01 0x02
	 * 0x03 0x04, and offset advances by 4.
	 */
	public static void BLE_ESB_PCKT_WriteDWordToByteBuffBE(    DWORD_T value,byte[] buffer,UINT32_T offset   ) {
		WORD_T Word1;
		Word1 = new WORD_T(0);
		WORD_T Word2;
		Word2 = new WORD_T(0);
		UINT32_T localOffset;
		localOffset = new UINT32_T(0);
		localOffset.setValue( offset.getValue()   );
		BLE_ESB_PCKT_WriteWordToByteBuffBE( value.getWordH(),buffer,localOffset   );
		BLE_ESB_PCKT_WriteWordToByteBuffBE( value.getWordL(),buffer,localOffset   );
		offset.setValue( localOffset.getValue()   );
	   
	}

	/**
	 * Writes the low word and then the high word, each little-endian. 0x01020304 becomes 0x04 0x03
	 * 0x02 0x01.
	 */
	public static void BLE_ESB_PCKT_WriteDWordToByteBuffLE(    DWORD_T value,byte[] buffer,UINT32_T offset   ) {
		WORD_T Word1;
		Word1 = new WORD_T(0);
		WORD_T Word2;
		Word2 = new WORD_T(0);
		UINT32_T localOffset;
		localOffset = new UINT32_T(0);
		localOffset.setValue( offset.getValue()   );
		BLE_ESB_PCKT_WriteWordToByteBuffLE( value.getWordL(),buffer,localOffset   );
		BLE_ESB_PCKT_WriteWordToByteBuffLE( value.getWordH(),buffer,localOffset   );
		offset.setValue( localOffset.getValue()   );
	   
	}

	/**
	 * Writes only 3 bytes: the low byte of the high word, then the low word big-endian. Bits 24-31
	 * are dropped, so 0x12345678 is written as 0x34 0x56 0x78.
	 */
	public static void BLE_ESB_PCKT_WriteSmallDWordToByteBuffBE(    DWORD_T value,byte[] buffer,UINT32_T offset   ) {
		WORD_T Word1;
		Word1 = new WORD_T(0);
		WORD_T Word2;
		Word2 = new WORD_T(0);
		BYTE_T Byte;
		Byte = new BYTE_T((short) 0);
		UINT32_T localOffset;
		localOffset = new UINT32_T(0);
		localOffset.setValue( offset.getValue()   );
		BLE_ESB_PCKT_WriteByteToByteBuff( value.getWordH().getByteL(),buffer,localOffset   );
		BLE_ESB_PCKT_WriteWordToByteBuffBE( value.getWordL(),buffer,localOffset   );
		offset.setValue( localOffset.getValue()   );
	   
	}

	/**
	 * Little-endian counterpart of the 3-byte write. 0x12345678 becomes 0x78 0x56 0x34, with the
	 * top byte dropped.
	 */
	public static void BLE_ESB_PCKT_WriteSmallDWordToByteBuffLE(    DWORD_T value,byte[] buffer,UINT32_T offset   ) {
		WORD_T Word1;
		Word1 = new WORD_T(0);
		WORD_T Word2;
		Word2 = new WORD_T(0);
		BYTE_T Byte;
		Byte = new BYTE_T((short) 0);
		UINT32_T localOffset;
		localOffset = new UINT32_T(0);
		localOffset.setValue( offset.getValue()   );
		BLE_ESB_PCKT_WriteWordToByteBuffLE( value.getWordL(),buffer,localOffset   );
		BLE_ESB_PCKT_WriteByteToByteBuff( value.getWordH().getByteL(),buffer,localOffset   );
		offset.setValue( localOffset.getValue()   );
	   
	}

	/**
	 * High byte first: 0x1234 is written as 0x12 0x34, and offset advances by 2.
	 */
	public static void BLE_ESB_PCKT_WriteWordToByteBuffBE(    WORD_T value,byte[] buffer,UINT32_T offset   ) {
		BYTE_T Byte1;
		Byte1 = new BYTE_T((short) 0);
		BYTE_T Byte2;
		Byte2 = new BYTE_T((short) 0);
		UINT32_T localOffset;
		localOffset = new UINT32_T(0);
		localOffset.setValue( offset.getValue()   );
		BLE_ESB_PCKT_WriteByteToByteBuff( value.getByteH(),buffer,localOffset   );
		BLE_ESB_PCKT_WriteByteToByteBuff( value.getByteL(),buffer,localOffset   );
		offset.setValue( localOffset.getValue()   );
	   
	}

	/**
	 * Low byte first: 0x1234 is written as 0x34 0x12.
	 */
	public static void BLE_ESB_PCKT_WriteWordToByteBuffLE(    WORD_T value,byte[] buffer,UINT32_T offset   ) {
		BYTE_T Byte1;
		Byte1 = new BYTE_T((short) 0);
		BYTE_T Byte2;
		Byte2 = new BYTE_T((short) 0);
		UINT32_T localOffset;
		localOffset = new UINT32_T(0);
		localOffset.setValue( offset.getValue()   );
		BLE_ESB_PCKT_WriteByteToByteBuff( value.getByteL(),buffer,localOffset   );
		BLE_ESB_PCKT_WriteByteToByteBuff( value.getByteH(),buffer,localOffset   );
		offset.setValue( localOffset.getValue()   );
	   
	}
	
	/**
	 * true gives 1 and false gives 0.
	 */
	public static UINT32_T BooleanToInteger(    boolean value   )throws ArithmeticException {
		// A new UINT32_T is made on every call, so a caller may change the returned object without
		// affecting any other result.
		UINT32_T result;
		result = new UINT32_T(0);
		if (true == value)
		{
			result.setValue(1);
		}
		else
		{
			if (value)
			{
				throw new ArithmeticException ( "Value " + value + " out of boolean values" );
			}
			else
			{
				result.setValue( 0 );
			}
		}
		return result;
	}
	
}
