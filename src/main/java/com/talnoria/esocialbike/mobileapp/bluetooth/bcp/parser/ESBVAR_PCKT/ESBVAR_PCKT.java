/*
 * Reads and writes integers of one to four bytes in a raw byte array, in big-endian or
 * little-endian order. Every method treats its UINT32_T offset as an in/out cursor: it copies the
 * offset into a local, lets lower-level calls advance that copy, and writes the final position
 * back only at the end. Byte access is the base. Word methods call it twice, three-byte "small"
 * dword methods combine one byte with one word, and dword methods call the word methods twice,
 * with the order of the calls setting the endianness.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public final class ESBVAR_PCKT {
	/**
	 * Maps true to 1 and false to 0 in a new UINT32_T.
	 */
	public static UINT32_T BooleanToInteger(boolean aBoolean)
			throws ArithmeticException {
		UINT32_T aInteger = new UINT32_T(0L);
		if (true == aBoolean)
			aInteger.setValue(1L);
		else if (false == aBoolean)
			aInteger.setValue(0L);
		else
			throw new ArithmeticException("Value " + aBoolean
					+ " out of boolean values");
		return aInteger;
	}

	public static void ESBVAR_PCKT_ReadByteFromByteBuff(
			byte[] PacketBuff, UINT32_T offset, BYTE_T OUT_ByteVal) {
		UINT32_T off = new UINT32_T(0L);
		off.setValue(offset.getValue());
		// Masking with 0xFF turns Java's signed byte into the range 0 to 255, so a stored -1 reads
		// as 255. An index past the array end throws ArrayIndexOutOfBoundsException before the
		// offset moves.
		OUT_ByteVal
				.setValue((short) (PacketBuff[(int) off.getValue()] & 0xFF));
		off.setValue(off.getValue() + 1L);
		offset.setValue(off.getValue());
	}

	public static void ESBVAR_PCKT_ReadDWordFromByteBuffBE(
			byte[] PacketBuff, UINT32_T offset, DWORD_T OUT_DWordVal) {
		WORD_T tempWH = new WORD_T(0);
		WORD_T tempWL = new WORD_T(0);
		DWORD_T tempDW = new DWORD_T(0L);
		UINT32_T off = new UINT32_T(0L);
		off.setValue(offset.getValue());
		// The first word read is passed to setWordH and the second to setWordL, so the four bytes
		// at offsets 0 to 3 leave the cursor at 4.
		ESBVAR_PCKT_ReadWordFromByteBuffBE(PacketBuff, off,
				tempWH);
		ESBVAR_PCKT_ReadWordFromByteBuffBE(PacketBuff, off,
				tempWL);
		tempDW.setWordH(tempWH);
		tempDW.setWordL(tempWL);
		OUT_DWordVal.setValue(tempDW.getValue());
		offset.setValue(off.getValue());
	}

	public static void ESBVAR_PCKT_ReadDWordFromByteBuffLE(
			byte[] PacketBuff, UINT32_T offset, DWORD_T OUT_DWordVal) {
		WORD_T tempWH = new WORD_T(0);
		WORD_T tempWL = new WORD_T(0);
		DWORD_T tempDW = new DWORD_T(0L);
		UINT32_T off = new UINT32_T(0L);
		off.setValue(offset.getValue());
		// The order is reversed here: the first two bytes, themselves read low byte first, go to
		// the low word.
		ESBVAR_PCKT_ReadWordFromByteBuffLE(PacketBuff, off,
				tempWL);
		ESBVAR_PCKT_ReadWordFromByteBuffLE(PacketBuff, off,
				tempWH);
		tempDW.setWordL(tempWL);
		tempDW.setWordH(tempWH);
		OUT_DWordVal.setValue(tempDW.getValue());
		offset.setValue(off.getValue());
	}

	public static void ESBVAR_PCKT_ReadSmallDWordFromByteBuffBE(
			byte[] PacketBuff, UINT32_T offset, DWORD_T OUT_SmallDWordVal) {
		BYTE_T tempB = new BYTE_T((short) 0);
		WORD_T tempWH = new WORD_T(0);
		WORD_T tempWL = new WORD_T(0);
		DWORD_T tempDW = new DWORD_T(0L);
		UINT32_T off = new UINT32_T(0L);
		off.setValue(offset.getValue());
		// Three bytes are consumed. The first fills only the low byte of the high word, whose
		// other byte keeps its constructed 0, and the next two form the low word, so offset 0 ends
		// at 3.
		ESBVAR_PCKT_ReadByteFromByteBuff(PacketBuff, off, tempB);
		ESBVAR_PCKT_ReadWordFromByteBuffBE(PacketBuff, off,
				tempWL);
		tempWH.setByteL(tempB);
		tempDW.setWordH(tempWH);
		tempDW.setWordL(tempWL);
		OUT_SmallDWordVal.setValue(tempDW.getValue());
		offset.setValue(off.getValue());
	}

	public static void ESBVAR_PCKT_ReadSmallDWordFromByteBuffLE(
			byte[] PacketBuff, UINT32_T offset, DWORD_T OUT_SmallDWordVal) {
		WORD_T tempWH = new WORD_T(0);
		WORD_T tempWL = new WORD_T(0);
		DWORD_T tempDW = new DWORD_T(0L);
		UINT32_T off = new UINT32_T(0L);
		BYTE_T tempB = new BYTE_T((short) 0);
		off.setValue(offset.getValue());
		// This mirrors the big-endian form: the low word comes first, then the single byte that
		// becomes the high word's low byte.
		ESBVAR_PCKT_ReadWordFromByteBuffLE(PacketBuff, off,
				tempWL);
		ESBVAR_PCKT_ReadByteFromByteBuff(PacketBuff, off, tempB);
		tempDW.setWordL(tempWL);
		tempWH.setByteL(tempB);
		tempDW.setWordH(tempWH);
		OUT_SmallDWordVal.setValue(tempDW.getValue());
		offset.setValue(off.getValue());
	}

	public static void ESBVAR_PCKT_ReadWordFromByteBuffBE(
			byte[] PacketBuff, UINT32_T offset, WORD_T OUT_WordVal) {
		BYTE_T tempBH = new BYTE_T((short) 0);
		BYTE_T tempBL = new BYTE_T((short) 0);
		WORD_T tempW = new WORD_T(0);
		UINT32_T off = new UINT32_T(0L);
		off.setValue(offset.getValue());
		// The first byte is passed to setByteH and the second to setByteL. At offset 5 this uses
		// indices 5 and 6 and leaves the cursor at 7. If index 6 is out of range, the caller's
		// offset stays at 5, because the write-back comes last.
		ESBVAR_PCKT_ReadByteFromByteBuff(PacketBuff, off, tempBH);
		ESBVAR_PCKT_ReadByteFromByteBuff(PacketBuff, off, tempBL);
		tempW.setByteH(tempBH);
		tempW.setByteL(tempBL);
		OUT_WordVal.setValue(tempW.getValue());
		offset.setValue(off.getValue());
	}

	public static void ESBVAR_PCKT_ReadWordFromByteBuffLE(
			byte[] PacketBuff, UINT32_T offset, WORD_T OUT_WordVal) {
		BYTE_T tempBH = new BYTE_T((short) 0);
		BYTE_T tempBL = new BYTE_T((short) 0);
		WORD_T tempW = new WORD_T(0);
		UINT32_T off = new UINT32_T(0L);
		off.setValue(offset.getValue());
		// The same two reads with the roles swapped: the first byte read is passed to setByteL.
		ESBVAR_PCKT_ReadByteFromByteBuff(PacketBuff, off, tempBL);
		ESBVAR_PCKT_ReadByteFromByteBuff(PacketBuff, off, tempBH);
		tempW.setByteL(tempBL);
		tempW.setByteH(tempBH);
		OUT_WordVal.setValue(tempW.getValue());
		offset.setValue(off.getValue());
	}

	public static void ESBVAR_PCKT_WriteByteToByteBuff(BYTE_T value,
			byte[] OUT_PacketBuff, UINT32_T offset) {
		UINT32_T off = new UINT32_T(0L);
		off.setValue(offset.getValue());
		// Only the low 8 bits are stored, and values 128 to 255 become negative Java bytes with
		// the same bit pattern.
		OUT_PacketBuff[(int) off.getValue()] = (byte) (value.getValue() & 0xFF);
		off.setValue(off.getValue() + 1L);
		offset.setValue(off.getValue());
	}

	public static void ESBVAR_PCKT_WriteDWordToByteBuffBE(DWORD_T value,
			byte[] OUT_PacketBuff, UINT32_T offset) {
		WORD_T tempWH = new WORD_T(0);
		WORD_T tempWL = new WORD_T(0);
		UINT32_T off = new UINT32_T(0L);
		off.setValue(offset.getValue());
		// The high word is written first, and each word puts its high byte first.
		ESBVAR_PCKT_WriteWordToByteBuffBE(value.getWordH(), OUT_PacketBuff,
				off);
		ESBVAR_PCKT_WriteWordToByteBuffBE(value.getWordL(), OUT_PacketBuff,
				off);
		offset.setValue(off.getValue());
	}

	public static void ESBVAR_PCKT_WriteDWordToByteBuffLE(DWORD_T value,
			byte[] OUT_PacketBuff, UINT32_T offset) {
		WORD_T tempWH = new WORD_T(0);
		WORD_T tempWL = new WORD_T(0);
		UINT32_T off = new UINT32_T(0L);
		off.setValue(offset.getValue());
		ESBVAR_PCKT_WriteWordToByteBuffLE(value.getWordL(), OUT_PacketBuff,
				off);
		ESBVAR_PCKT_WriteWordToByteBuffLE(value.getWordH(), OUT_PacketBuff,
				off);
		offset.setValue(off.getValue());
	}

	public static void ESBVAR_PCKT_WriteSmallDWordToByteBuffBE(
			DWORD_T value, byte[] OUT_PacketBuff, UINT32_T offset) {
		WORD_T tempWH = new WORD_T(0);
		WORD_T tempWL = new WORD_T(0);
		BYTE_T tempBL = new BYTE_T((short) 0);
		UINT32_T off = new UINT32_T(0L);
		off.setValue(offset.getValue());
		// Only the low byte of the high word is written, so the high word's high byte is dropped
		// and exactly three bytes are produced.
		ESBVAR_PCKT_WriteByteToByteBuff(value.getWordH().getByteL(), OUT_PacketBuff, off);
		ESBVAR_PCKT_WriteWordToByteBuffBE(value.getWordL(), OUT_PacketBuff,
				off);
		offset.setValue(off.getValue());
	}

	public static void ESBVAR_PCKT_WriteSmallDWordToByteBuffLE(
			DWORD_T value, byte[] OUT_PacketBuff, UINT32_T offset) {
		WORD_T tempWH = new WORD_T(0);
		WORD_T tempWL = new WORD_T(0);
		BYTE_T tempBL = new BYTE_T((short) 0);
		UINT32_T off = new UINT32_T(0L);
		off.setValue(offset.getValue());
		// The low word is written first, then the single byte, matching the layout that
		// ESBVAR_PCKT_ReadSmallDWordFromByteBuffLE reads.
		ESBVAR_PCKT_WriteWordToByteBuffLE(value.getWordL(), OUT_PacketBuff,
				off);
		ESBVAR_PCKT_WriteByteToByteBuff(value.getWordH().getByteL(), OUT_PacketBuff, off);
		offset.setValue(off.getValue());
	}

	public static void ESBVAR_PCKT_WriteWordToByteBuffBE(WORD_T value,
			byte[] OUT_PacketBuff, UINT32_T offset) {
		BYTE_T tempBH = new BYTE_T((short) 0);
		BYTE_T tempBL = new BYTE_T((short) 0);
		UINT32_T off = new UINT32_T(0L);
		off.setValue(offset.getValue());
		// A write past the array end throws after any earlier bytes were stored, and the caller's
		// offset is left unchanged.
		ESBVAR_PCKT_WriteByteToByteBuff(value.getByteH(), OUT_PacketBuff, off);
		ESBVAR_PCKT_WriteByteToByteBuff(value.getByteL(), OUT_PacketBuff, off);
		offset.setValue(off.getValue());
	}

	public static void ESBVAR_PCKT_WriteWordToByteBuffLE(WORD_T value,
			byte[] OUT_PacketBuff, UINT32_T offset) {
		BYTE_T tempBH = new BYTE_T((short) 0);
		BYTE_T tempBL = new BYTE_T((short) 0);
		UINT32_T off = new UINT32_T(0L);
		off.setValue(offset.getValue());
		ESBVAR_PCKT_WriteByteToByteBuff(value.getByteL(), OUT_PacketBuff, off);
		ESBVAR_PCKT_WriteByteToByteBuff(value.getByteH(), OUT_PacketBuff, off);
		offset.setValue(off.getValue());
	}
}
