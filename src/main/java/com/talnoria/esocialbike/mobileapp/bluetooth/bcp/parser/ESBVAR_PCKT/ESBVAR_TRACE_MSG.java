/*
 * Holds one trace record and converts it to and from a flat byte array. Deserialize and Serialize
 * walk the same field sequence: trace timestamp, trace sequence number, queue id, type, text
 * length, up to 25 text bytes, a params byte, four 32-bit params, six date and time bytes, a
 * packet timestamp and a packet sequence number. For each field they pass one cursor object to the
 * matching ESBVAR_PCKT read or write helper, so the two methods must change together to stay
 * compatible. Both reject a text length above 25 with EXCEPTION_ESBVAR. After construction every
 * field and text slot holds a zero-valued object, which both methods update in place with
 * setValue.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.CHAR_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

/**
 * Basic class conform to ESBVAR_TRACE_MSG structure
 */
public class ESBVAR_TRACE_MSG {

	/**
	 * Caps both the size of vCHAR_TraceText and the text length that Deserialize and Serialize
	 * accept; changing it also changes the largest encoded size.
	 */
	private static final UINT32_T TRACE_TEXT_LEN = new UINT32_T(25L);  // Max data length

	/**
	 * Largest encoded size: 9 header bytes (4+2+1+1+1), plus 25 text bytes, plus 17 parameter
	 * bytes (1+4×4), plus 12 time bytes (6+4+2), gives 63; with empty text the record takes 38
	 * bytes.
	 */
	public static final UINT32_T UINT32_ESBVAR_TRACE_MSG_SIZE = new UINT32_T(63L);

	/* TRACE */

	/**
	 * text (relative to the trace) to send
	 */
	public CHAR_T[] vCHAR_TraceText = new CHAR_T[(int) TRACE_TEXT_LEN.getValue()];

	/**
	 * timestamp of the trace
	 */
	public UINT32_T UINT32_TraceTimestamp = new UINT32_T(0);

	/**
	 * sequence number of the trace
	 */
	public UINT16_T UINT16_TraceSequenceNumber = new UINT16_T(0);

	/**
	 * queue identifier
	 */
	public UINT8_T UINT8_TraceQueueId = new UINT8_T((short) 0);

	/**
	 * type of the trace
	 */
	public UINT8_T UINT8_TraceType = new UINT8_T((short) 0);

	/**
	 * Trace text length
	 */
	public UINT8_T UINT8_TraceTextLen = new UINT8_T((short) 0);

	/* PARAMS */

	/**
	 * params defined
	 */
	public UINT8_T UINT8_Params;

	/**
	 * parameter 1
	 */
	public UINT32_T UINT32_Param1;

	/**
	 * parameter 2
	 */
	public UINT32_T UINT32_Param2;

	/**
	 * parameter 3
	 */
	public UINT32_T UINT32_Param3;

	/**
	 * parameter 4
	 */
	public UINT32_T UINT32_Param4;

	/* TIME STAMP */

	/**
	 * day value
	 */
	public UINT8_T UINT8_PcktDay;

	/**
	 * month value
	 */
	public UINT8_T UINT8_PcktMonth;

	/**
	 * years value
	 */
	public UINT8_T UINT8_PcktYear;

	/**
	 * hour value
	 */
	public UINT8_T UINT8_PcktHour;

	/**
	 * minute value
	 */
	public UINT8_T UINT8_PcktMinute;

	/**
	 * seconds value
	 */
	public UINT8_T UINT8_PcktSeconds;

	/**
	 * packet timestamp
	 */
	public UINT32_T UINT32_PcktTimeStamp;

	/**
	 * sequence number of the packet
	 */
	public UINT16_T UINT16_PcktSequenceNumber;

	/**
	 * Creates a record in which every value is zero and no field is null, so later setValue calls
	 * always have an object to update.
	 */
	public ESBVAR_TRACE_MSG() {

		/* TRACE */

		for (int i = 0; i < TRACE_TEXT_LEN.getValue(); i++) {
			// Each slot needs its own object because Deserialize writes text through setValue on
			// the existing entries rather than replacing them.
			this.vCHAR_TraceText[i] = new CHAR_T((byte) 0);  // trace text
		}

		/* PARAMS */

		this.UINT8_Params = new UINT8_T((short) 0);        // parameters of the trace
		this.UINT32_Param1 = new UINT32_T(0);    // parameter 1
		this.UINT32_Param2 = new UINT32_T(0);    // parameter 2
		this.UINT32_Param3 = new UINT32_T(0);    // parameter 3
		this.UINT32_Param4 = new UINT32_T(0);    // parameter 4

		/* TIME STAMP */

		this.UINT8_PcktDay = new UINT8_T((short) 0);  // timestamp: day
		this.UINT8_PcktMonth = new UINT8_T((short) 0);  // timestamp: month
		this.UINT8_PcktYear = new UINT8_T((short) 0);  // timestamp: year
		this.UINT8_PcktHour = new UINT8_T((short) 0);  // timestamp: hour
		this.UINT8_PcktMinute = new UINT8_T((short) 0);  // timestamp: minute
		this.UINT8_PcktSeconds = new UINT8_T((short) 0);  // timestamp: seconds

		this.UINT32_PcktTimeStamp = new UINT32_T(0);    // timestamp

		this.UINT16_PcktSequenceNumber = new UINT16_T(0);    // sequence number of the packet
	}

	/**
	 * Function to parse from byte array to structure
	 *
	 * @param ByteVector: byte array to deserialize
	 * @throws EXCEPTION_ESBVAR
	 */
	public void Deserialize(byte[] ByteVector) throws EXCEPTION_ESBVAR {
		// variable to store parsed data
		BYTE_T BYTE_Temp = new BYTE_T((short) 0);
		// The temporaries are reused for every field of matching width, and each read overwrites
		// the value left by the previous one.
		WORD_T WORD_Temp = new WORD_T(0);
		DWORD_T DWORD_Temp = new DWORD_T(0);
		UINT32_T UINT32_Idx = new UINT32_T(0);

		// initialize cursor
		UINT32_T UINT32_Cursor = new UINT32_T(0);

		/* TRACE */
		ESBVAR_PCKT.ESBVAR_PCKT_ReadDWordFromByteBuffLE(ByteVector, UINT32_Cursor, DWORD_Temp);
		// Reads are strictly ordered, because the shared cursor is the only position state; moving
		// or dropping one read shifts every later field.
		this.UINT32_TraceTimestamp.setValue(DWORD_Temp.getValue());

		ESBVAR_PCKT.ESBVAR_PCKT_ReadWordFromByteBuffLE(ByteVector, UINT32_Cursor, WORD_Temp);
		this.UINT16_TraceSequenceNumber.setValue(WORD_Temp.getValue());

		ESBVAR_PCKT.ESBVAR_PCKT_ReadByteFromByteBuff(ByteVector, UINT32_Cursor, BYTE_Temp);
		this.UINT8_TraceQueueId.setValue(BYTE_Temp.getValue());

		ESBVAR_PCKT.ESBVAR_PCKT_ReadByteFromByteBuff(ByteVector, UINT32_Cursor, BYTE_Temp);
		this.UINT8_TraceType.setValue(BYTE_Temp.getValue());

		ESBVAR_PCKT.ESBVAR_PCKT_ReadByteFromByteBuff(ByteVector, UINT32_Cursor, BYTE_Temp);
		this.UINT8_TraceTextLen.setValue(BYTE_Temp.getValue());

		// The length byte is checked before the text loop, so a value above 25 throws
		// EXCEPTION_ESBVAR instead of indexing past vCHAR_TraceText; for example, 26 fails here
		// while 25 reads 25 bytes.
		if (this.UINT8_TraceTextLen.getValue() > TRACE_TEXT_LEN.getValue()) {
			throw new EXCEPTION_ESBVAR("Trace text length exceeds maximum: " + this.UINT8_TraceTextLen.getValue());
		}

		// it could be an empty trace
		for (UINT32_Idx.setValue(0); UINT32_Idx.getValue() < this.UINT8_TraceTextLen.getValue(); UINT32_Idx.setValue(UINT32_Idx.getValue() + 1)) {
			// A length of 0 skips the loop and reads no text bytes. Slots at or beyond the length
			// keep whatever they already held: zero for a new object, or text from an earlier
			// call.
			ESBVAR_PCKT.ESBVAR_PCKT_ReadByteFromByteBuff(ByteVector, UINT32_Cursor, BYTE_Temp);
			this.vCHAR_TraceText[(int) UINT32_Idx.getValue()].setValue((byte) BYTE_Temp.getValue());
		}
		/* PARAMS */
		ESBVAR_PCKT.ESBVAR_PCKT_ReadByteFromByteBuff(ByteVector, UINT32_Cursor, BYTE_Temp);
		// The params byte is read straight after the last text byte, so its position depends on
		// the text length; with length 5 it follows 9+5 = 14 bytes.
		this.UINT8_Params.setValue(BYTE_Temp.getValue());

		ESBVAR_PCKT.ESBVAR_PCKT_ReadDWordFromByteBuffLE(ByteVector, UINT32_Cursor, DWORD_Temp);
		this.UINT32_Param1.setValue(DWORD_Temp.getValue());

		ESBVAR_PCKT.ESBVAR_PCKT_ReadDWordFromByteBuffLE(ByteVector, UINT32_Cursor, DWORD_Temp);
		this.UINT32_Param2.setValue(DWORD_Temp.getValue());

		ESBVAR_PCKT.ESBVAR_PCKT_ReadDWordFromByteBuffLE(ByteVector, UINT32_Cursor, DWORD_Temp);
		this.UINT32_Param3.setValue(DWORD_Temp.getValue());

		ESBVAR_PCKT.ESBVAR_PCKT_ReadDWordFromByteBuffLE(ByteVector, UINT32_Cursor, DWORD_Temp);
		this.UINT32_Param4.setValue(DWORD_Temp.getValue());
		/* TIME STAMP */
		ESBVAR_PCKT.ESBVAR_PCKT_ReadByteFromByteBuff(ByteVector, UINT32_Cursor, BYTE_Temp);
		this.UINT8_PcktDay.setValue(BYTE_Temp.getValue());

		ESBVAR_PCKT.ESBVAR_PCKT_ReadByteFromByteBuff(ByteVector, UINT32_Cursor, BYTE_Temp);
		this.UINT8_PcktMonth.setValue(BYTE_Temp.getValue());

		ESBVAR_PCKT.ESBVAR_PCKT_ReadByteFromByteBuff(ByteVector, UINT32_Cursor, BYTE_Temp);
		this.UINT8_PcktYear.setValue(BYTE_Temp.getValue());

		ESBVAR_PCKT.ESBVAR_PCKT_ReadByteFromByteBuff(ByteVector, UINT32_Cursor, BYTE_Temp);
		this.UINT8_PcktHour.setValue(BYTE_Temp.getValue());

		ESBVAR_PCKT.ESBVAR_PCKT_ReadByteFromByteBuff(ByteVector, UINT32_Cursor, BYTE_Temp);
		this.UINT8_PcktMinute.setValue(BYTE_Temp.getValue());

		ESBVAR_PCKT.ESBVAR_PCKT_ReadByteFromByteBuff(ByteVector, UINT32_Cursor, BYTE_Temp);
		this.UINT8_PcktSeconds.setValue(BYTE_Temp.getValue());

		// With a full 25-byte text, the packet timestamp follows 9+25+17+6 = 57 bytes, and the
		// sequence number below follows 61 bytes, ending the record at 63.
		ESBVAR_PCKT.ESBVAR_PCKT_ReadDWordFromByteBuffLE(ByteVector, UINT32_Cursor, DWORD_Temp);
		this.UINT32_PcktTimeStamp.setValue(DWORD_Temp.getValue());

		ESBVAR_PCKT.ESBVAR_PCKT_ReadWordFromByteBuffLE(ByteVector, UINT32_Cursor, WORD_Temp);
		this.UINT16_PcktSequenceNumber.setValue(WORD_Temp.getValue());
	}

	/**
	 * Function to serialize struct to byte array
	 *
	 * @param bos:        byte array
	 * @param packetSize: updated with the final cursor position
	 * @throws EXCEPTION_ESBVAR
	 */
	public void Serialize(byte[] bos, UINT32_T packetSize) throws EXCEPTION_ESBVAR {

		// variable to parse data
		BYTE_T BYTE_Temp = new BYTE_T((short) 0);
		// As in Deserialize, each temporary is loaded with setValue just before its write, so
		// every field is written from its current value.
		WORD_T WORD_Temp = new WORD_T(0);
		DWORD_T DWORD_Temp = new DWORD_T(0);

		UINT32_T UINT32_Idx = new UINT32_T(0);
		// The cursor comes from AppHelpers with packetSize among its arguments, and every write
		// below advances through the same object.
		UINT32_T UINT32_Cursor = AppHelpers.createUint32WithValue(0L, packetSize, 0L);

		/* TRACE */
		DWORD_Temp.setValue(this.UINT32_TraceTimestamp.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bos, UINT32_Cursor);

		WORD_Temp.setValue(this.UINT16_TraceSequenceNumber.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteWordToByteBuffLE(WORD_Temp, bos, UINT32_Cursor);

		BYTE_Temp.setValue(this.UINT8_TraceQueueId.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteByteToByteBuff(BYTE_Temp, bos, UINT32_Cursor);

		BYTE_Temp.setValue(this.UINT8_TraceType.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteByteToByteBuff(BYTE_Temp, bos, UINT32_Cursor);

		// This check runs after the first 8 bytes are written but before the length byte, so an
		// oversize length throws before the text loop can index past vCHAR_TraceText.
		if (this.UINT8_TraceTextLen.getValue() > TRACE_TEXT_LEN.getValue()) {
			throw new EXCEPTION_ESBVAR("Trace text length exceeds maximum: " + this.UINT8_TraceTextLen.getValue());
		}

		BYTE_Temp.setValue(this.UINT8_TraceTextLen.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteByteToByteBuff(BYTE_Temp, bos, UINT32_Cursor);

		// it could be an empty trace
		for (UINT32_Idx.setValue(0); UINT32_Idx.getValue() < this.UINT8_TraceTextLen.getValue(); UINT32_Idx.setValue(UINT32_Idx.getValue() + 1)) {
			// Only the first UINT8_TraceTextLen characters are written, so the record grows with
			// the text, from 38 bytes when empty up to 63 for 25 characters.
			BYTE_Temp.setValue(this.vCHAR_TraceText[(int) UINT32_Idx.getValue()].getValue());
			ESBVAR_PCKT.ESBVAR_PCKT_WriteByteToByteBuff(BYTE_Temp, bos, UINT32_Cursor);
		}
		/* PARAMS */
		BYTE_Temp.setValue(this.UINT8_Params.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteByteToByteBuff(BYTE_Temp, bos, UINT32_Cursor);

		DWORD_Temp.setValue(this.UINT32_Param1.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bos, UINT32_Cursor);

		DWORD_Temp.setValue(this.UINT32_Param2.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bos, UINT32_Cursor);

		DWORD_Temp.setValue(this.UINT32_Param3.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bos, UINT32_Cursor);

		DWORD_Temp.setValue(this.UINT32_Param4.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bos, UINT32_Cursor);
		/* TIME STAMP */
		BYTE_Temp.setValue(this.UINT8_PcktDay.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteByteToByteBuff(BYTE_Temp, bos, UINT32_Cursor);

		BYTE_Temp.setValue(this.UINT8_PcktMonth.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteByteToByteBuff(BYTE_Temp, bos, UINT32_Cursor);

		BYTE_Temp.setValue(this.UINT8_PcktYear.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteByteToByteBuff(BYTE_Temp, bos, UINT32_Cursor);

		BYTE_Temp.setValue(this.UINT8_PcktHour.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteByteToByteBuff(BYTE_Temp, bos, UINT32_Cursor);

		BYTE_Temp.setValue(this.UINT8_PcktMinute.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteByteToByteBuff(BYTE_Temp, bos, UINT32_Cursor);

		BYTE_Temp.setValue(this.UINT8_PcktSeconds.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteByteToByteBuff(BYTE_Temp, bos, UINT32_Cursor);

		DWORD_Temp.setValue(this.UINT32_PcktTimeStamp.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteDWordToByteBuffLE(DWORD_Temp, bos, UINT32_Cursor);

		WORD_Temp.setValue(this.UINT16_PcktSequenceNumber.getValue());
		ESBVAR_PCKT.ESBVAR_PCKT_WriteWordToByteBuffLE(WORD_Temp, bos, UINT32_Cursor);

		// packetSize serves as both an input to the cursor setup and the output, receiving the
		// cursor value after the last write.
		packetSize.setValue(UINT32_Cursor.getValue());
	}
}
