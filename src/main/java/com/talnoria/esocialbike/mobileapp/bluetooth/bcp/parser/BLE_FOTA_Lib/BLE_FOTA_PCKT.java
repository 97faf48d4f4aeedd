/*
 * Static helpers that move unsigned values between a Java byte array and the BYTE_T, WORD_T and
 * DWORD_T wrappers, reading or writing one, two, three or four bytes in big- or little-endian
 * order. Each multi-byte routine is built from the single-byte read or write. It passes a local
 * UINT32_T cursor down through the word and dword layers and copies it back to the caller's index
 * only after all of its bytes are done. Callers can therefore walk a packet field by field by
 * chaining calls on one shared index object, as the stream and acknowledgement classes do.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public final class BLE_FOTA_PCKT
{
    /**
     * Reads the byte at the given index and advances the index by one. The array is read before
     * the index is touched, so an index past the end throws ArrayIndexOutOfBoundsException and
     * leaves the caller's index as it was.
     */
    public static void BLE_FOTA_PCKT_ReadByteFromByteBuff(byte[] vB_ByteBuff, UINT32_T U32_StartIdx_i_to_o, BYTE_T B_Byte_o)
    {
        UINT32_T U32_Offset = new UINT32_T(0L);

        U32_Offset.setValue(U32_StartIdx_i_to_o.getValue());
        // Java bytes are signed, so the mask turns (byte)0xF0, which is -16, into 240 before it is
        // stored.
        B_Byte_o.setValue((short) (vB_ByteBuff[(int) U32_Offset.getValue()] & 0xFF));
        U32_Offset.setValue(U32_Offset.getValue() + 1L);
        U32_StartIdx_i_to_o.setValue(U32_Offset.getValue());
    }

    /**
     * Reads four bytes as two big-endian words: the first pair goes to setWordH and the second to
     * setWordL. Starting at index 4, it consumes bytes 4 to 7 and leaves the index at 8. The
     * output and the index are written only after both word reads succeed, so a failed second read
     * leaves the caller's index unchanged.
     */
    public static void BLE_FOTA_PCKT_ReadDWordFromByteBuffBE(byte[] vB_ByteBuff, UINT32_T U32_ByteBuffIdx_i_to_o, DWORD_T DW_DWord_o)
    {
        WORD_T W_WordH_o = new WORD_T(0);
        WORD_T W_WordL_o = new WORD_T(0);
        DWORD_T DW_DWord = new DWORD_T(0L);
        UINT32_T U32_Idx = new UINT32_T(0L);

        U32_Idx.setValue(U32_ByteBuffIdx_i_to_o.getValue());

        BLE_FOTA_PCKT_ReadWordFromByteBuffBE(vB_ByteBuff, U32_Idx, W_WordH_o);
        BLE_FOTA_PCKT_ReadWordFromByteBuffBE(vB_ByteBuff, U32_Idx, W_WordL_o);
        DW_DWord.setWordH(W_WordH_o);
        DW_DWord.setWordL(W_WordL_o);

        DW_DWord_o.setValue(DW_DWord.getValue());
        U32_ByteBuffIdx_i_to_o.setValue(U32_Idx.getValue());
    }

    /**
     * Little-endian counterpart: the first two bytes, themselves read low byte first, become the
     * low word and the next two become the high word. This gives the opposite byte order to the
     * big-endian read.
     */
    public static void BLE_FOTA_PCKT_ReadDWordFromByteBuffLE(byte[] vB_ByteBuff, UINT32_T U32_ByteBuffIdx_i_to_o, DWORD_T DW_DWord_o)
    {
        WORD_T W_WordH_o = new WORD_T(0);
        WORD_T W_WordL_o = new WORD_T(0);
        DWORD_T DW_DWord = new DWORD_T(0L);
        UINT32_T U32_Idx = new UINT32_T(0L);

        U32_Idx.setValue(U32_ByteBuffIdx_i_to_o.getValue());

        BLE_FOTA_PCKT_ReadWordFromByteBuffLE(vB_ByteBuff, U32_Idx, W_WordL_o);
        BLE_FOTA_PCKT_ReadWordFromByteBuffLE(vB_ByteBuff, U32_Idx, W_WordH_o);
        DW_DWord.setWordL(W_WordL_o);
        DW_DWord.setWordH(W_WordH_o);

        DW_DWord_o.setValue(DW_DWord.getValue());
        U32_ByteBuffIdx_i_to_o.setValue(U32_Idx.getValue());
    }

    /**
     * Reads only byte 0, through a cursor that starts at zero, and maps it to the packet enum. It
     * returns normally for ordinals 0 through 8; any later ordinal raises EXCEPTION_BLE_FOTA with
     * the raw byte in the message.
     */
    public static void BLE_FOTA_PCKT_ReadPacketId(byte[] vB_ByteBuff_i, TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE ESB_BLE_FOTA_PacketType_o) throws EXCEPTION_BLE_FOTA
    {
        BYTE_T B_Value = new BYTE_T((short) 0);
        UINT32_T U32_Idx = new UINT32_T(0L);

        BLE_FOTA_PCKT_ReadByteFromByteBuff(vB_ByteBuff_i, U32_Idx, B_Value);

        // The first nine packet types are accepted
        switch (TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.valueOf(B_Value.getValue()).ordinal())
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return;
            default:
                throw new EXCEPTION_BLE_FOTA("Identificativo del pacchetto non valido : " + B_Value.getValue());
        }
    }

    /**
     * Three-byte big-endian read. The first byte is placed with setByteL into a fresh high word
     * whose other byte stays at its initial 0, and the next two bytes form the low word. The index
     * advances by three, for example from 2 to 5.
     */
    public static void BLE_FOTA_PCKT_ReadSmallDWordFromByteBuffBE(byte[] vB_ByteBuff, UINT32_T U32_ByteBuffIdx_i_to_o, DWORD_T DW_SmallDWord_o)
    {
        BYTE_T B_ByteL = new BYTE_T((short) 0);
        WORD_T W_WordH_o = new WORD_T(0);
        WORD_T W_WordL_o = new WORD_T(0);
        DWORD_T DW_DWord = new DWORD_T(0L);
        UINT32_T U32_Idx = new UINT32_T(0L);

        U32_Idx.setValue(U32_ByteBuffIdx_i_to_o.getValue());

        BLE_FOTA_PCKT_ReadByteFromByteBuff(vB_ByteBuff, U32_Idx, B_ByteL);
        BLE_FOTA_PCKT_ReadWordFromByteBuffBE(vB_ByteBuff, U32_Idx, W_WordL_o);
        W_WordH_o.setByteL(B_ByteL);
        DW_DWord.setWordH(W_WordH_o);
        DW_DWord.setWordL(W_WordL_o);

        DW_SmallDWord_o.setValue(DW_DWord.getValue());
        U32_ByteBuffIdx_i_to_o.setValue(U32_Idx.getValue());
    }

    /**
     * Three-byte little-endian read: a low-byte-first word from the first two bytes, then one byte
     * that becomes the low byte of the high word. The upper byte of the high word stays at 0.
     */
    public static void BLE_FOTA_PCKT_ReadSmallDWordFromByteBuffLE(byte[] vB_ByteBuff, UINT32_T U32_ByteBuffIdx_i_to_o, DWORD_T DW_SmallDWord_o)
    {
        WORD_T W_WordH_o = new WORD_T(0);
        WORD_T W_WordL_o = new WORD_T(0);
        DWORD_T DW_DWord = new DWORD_T(0L);
        UINT32_T U32_Idx = new UINT32_T(0L);
        BYTE_T B_ByteL = new BYTE_T((short) 0);

        U32_Idx.setValue(U32_ByteBuffIdx_i_to_o.getValue());

        BLE_FOTA_PCKT_ReadWordFromByteBuffLE(vB_ByteBuff, U32_Idx, W_WordL_o);
        BLE_FOTA_PCKT_ReadByteFromByteBuff(vB_ByteBuff, U32_Idx, B_ByteL);
        DW_DWord.setWordL(W_WordL_o);
        W_WordH_o.setByteL(B_ByteL);
        DW_DWord.setWordH(W_WordH_o);

        DW_SmallDWord_o.setValue(DW_DWord.getValue());
        U32_ByteBuffIdx_i_to_o.setValue(U32_Idx.getValue());
    }

    /**
     * Consumes two bytes, giving the first to setByteH and the second to setByteL. With {0x12,
     * 0x34} at index 0, the high byte is 0x12, the low byte is 0x34, and the index ends at 2.
     */
    public static void BLE_FOTA_PCKT_ReadWordFromByteBuffBE(byte[] vB_ByteBuff, UINT32_T U32_ByteBuffIdx_i_to_o, WORD_T W_Word_o)
    {
        BYTE_T B_ByteH = new BYTE_T((short) 0);
        BYTE_T B_ByteL = new BYTE_T((short) 0);
        WORD_T W_Word = new WORD_T(0);
        UINT32_T U32_Idx = new UINT32_T(0L);

        U32_Idx.setValue(U32_ByteBuffIdx_i_to_o.getValue());

        BLE_FOTA_PCKT_ReadByteFromByteBuff(vB_ByteBuff, U32_Idx, B_ByteH);
        BLE_FOTA_PCKT_ReadByteFromByteBuff(vB_ByteBuff, U32_Idx, B_ByteL);
        W_Word.setByteH(B_ByteH);
        W_Word.setByteL(B_ByteL);

        W_Word_o.setValue(W_Word.getValue());
        U32_ByteBuffIdx_i_to_o.setValue(U32_Idx.getValue());
    }

    /**
     * Same two bytes in the opposite roles: {0x12, 0x34} gives low byte 0x12 and high byte 0x34.
     */
    public static void BLE_FOTA_PCKT_ReadWordFromByteBuffLE(byte[] vB_ByteBuff, UINT32_T U32_ByteBuffIdx_i_to_o, WORD_T W_Word_o)
    {
        BYTE_T B_ByteH = new BYTE_T((short) 0);
        BYTE_T B_ByteL = new BYTE_T((short) 0);
        WORD_T W_Word = new WORD_T(0);
        UINT32_T U32_Idx = new UINT32_T(0L);

        U32_Idx.setValue(U32_ByteBuffIdx_i_to_o.getValue());

        BLE_FOTA_PCKT_ReadByteFromByteBuff(vB_ByteBuff, U32_Idx, B_ByteL);
        BLE_FOTA_PCKT_ReadByteFromByteBuff(vB_ByteBuff, U32_Idx, B_ByteH);
        W_Word.setByteL(B_ByteL);
        W_Word.setByteH(B_ByteH);

        W_Word_o.setValue(W_Word.getValue());
        U32_ByteBuffIdx_i_to_o.setValue(U32_Idx.getValue());
    }

    /**
     * Stores the low eight bits of the value at the index, then moves the index on by one. The
     * mask truncates wider values, so 0x1AB is written as 0xAB. The array is written before the
     * index changes, so an index past the end throws without advancing it.
     */
    public static void BLE_FOTA_PCKT_WriteByteToByteBuff(BYTE_T B_Byte_i, byte[] vB_ByteBuff_o, UINT32_T U32_StartIdx_i_to_o)
    {
        UINT32_T U32_Offset = new UINT32_T(0L);
        U32_Offset.setValue(U32_StartIdx_i_to_o.getValue());
        vB_ByteBuff_o[(int) U32_Offset.getValue()] = (byte) (B_Byte_i.getValue() & 0xFF);
        U32_Offset.setValue(U32_Offset.getValue() + 1L);
        U32_StartIdx_i_to_o.setValue(U32_Offset.getValue());
    }

    /**
     * Writes the high word and then the low word, each high byte first, so the most significant
     * byte lands first. The caller's index moves by four only once every byte is written; bytes
     * written before a failure stay in the array.
     */
    public static void BLE_FOTA_PCKT_WriteDWordToByteBuffBE(DWORD_T DW_DWord_i, byte[] vB_ByteBuff_o, UINT32_T U32_ByteBuffIdx_i_to_o)
    {
        WORD_T W_WordH_i = new WORD_T(0);
        WORD_T W_WordL_i = new WORD_T(0);
        UINT32_T U32_Idx = new UINT32_T(0L);

        U32_Idx.setValue(U32_ByteBuffIdx_i_to_o.getValue());
        BLE_FOTA_PCKT_WriteWordToByteBuffBE(DW_DWord_i.getWordH(), vB_ByteBuff_o, U32_Idx);
        BLE_FOTA_PCKT_WriteWordToByteBuffBE(DW_DWord_i.getWordL(), vB_ByteBuff_o, U32_Idx);

        U32_ByteBuffIdx_i_to_o.setValue(U32_Idx.getValue());
    }

    /**
     * Writes the low word first, each word low byte first, in the same byte order that
     * ReadDWordFromByteBuffLE consumes.
     */
    public static void BLE_FOTA_PCKT_WriteDWordToByteBuffLE(DWORD_T DW_DWord_i, byte[] vB_ByteBuff_o, UINT32_T U32_ByteBuffIdx_i_to_o)
    {
        WORD_T W_WordH_i = new WORD_T(0);
        WORD_T W_WordL_i = new WORD_T(0);
        UINT32_T U32_Idx = new UINT32_T(0L);

        U32_Idx.setValue(U32_ByteBuffIdx_i_to_o.getValue());
        BLE_FOTA_PCKT_WriteWordToByteBuffLE(DW_DWord_i.getWordL(), vB_ByteBuff_o, U32_Idx);
        BLE_FOTA_PCKT_WriteWordToByteBuffLE(DW_DWord_i.getWordH(), vB_ByteBuff_o, U32_Idx);

        U32_ByteBuffIdx_i_to_o.setValue(U32_Idx.getValue());
    }

    /**
     * Emits exactly three bytes: the low byte of the high word, then the low word high byte first.
     * The upper byte of the high word is never written, just as the three-byte read leaves it at
     * 0.
     */
    public static void BLE_FOTA_PCKT_WriteSmallDWordToByteBuffBE(DWORD_T DW_SmallDWord_i, byte[] vB_ByteBuff_o, UINT32_T U32_ByteBuffIdx_i_to_o)
    {
        WORD_T W_WordH_i = new WORD_T(0);
        WORD_T W_WordL_i = new WORD_T(0);
        BYTE_T B_ByteL_i = new BYTE_T((short) 0);
        UINT32_T U32_Idx = new UINT32_T(0L);

        U32_Idx.setValue(U32_ByteBuffIdx_i_to_o.getValue());
        BLE_FOTA_PCKT_WriteByteToByteBuff(DW_SmallDWord_i.getWordH().getByteL(), vB_ByteBuff_o, U32_Idx);
        BLE_FOTA_PCKT_WriteWordToByteBuffBE(DW_SmallDWord_i.getWordL(), vB_ByteBuff_o, U32_Idx);

        U32_ByteBuffIdx_i_to_o.setValue(U32_Idx.getValue());
    }

    /**
     * Three-byte little-endian write: the low word low byte first, then the low byte of the high
     * word, advancing the index by three.
     */
    public static void BLE_FOTA_PCKT_WriteSmallDWordToByteBuffLE(DWORD_T DW_SmallDWord_i, byte[] vB_ByteBuff_o, UINT32_T U32_ByteBuffIdx_i_to_o)
    {
        WORD_T W_WordH_i = new WORD_T(0);
        WORD_T W_WordL_i = new WORD_T(0);
        BYTE_T B_ByteL_i = new BYTE_T((short) 0);
        UINT32_T U32_Idx = new UINT32_T(0L);

        U32_Idx.setValue(U32_ByteBuffIdx_i_to_o.getValue());
        BLE_FOTA_PCKT_WriteWordToByteBuffLE(DW_SmallDWord_i.getWordL(), vB_ByteBuff_o, U32_Idx);
        BLE_FOTA_PCKT_WriteByteToByteBuff(DW_SmallDWord_i.getWordH().getByteL(), vB_ByteBuff_o, U32_Idx);

        U32_ByteBuffIdx_i_to_o.setValue(U32_Idx.getValue());
    }

    /**
     * Emits the high byte and then the low byte. From index 6 it fills positions 6 and 7 and
     * leaves the index at 8.
     */
    public static void BLE_FOTA_PCKT_WriteWordToByteBuffBE(WORD_T W_Word_i, byte[] vB_ByteBuff_o, UINT32_T U32_ByteBuffIdx_i_to_o)
    {
        BYTE_T B_ByteH_i = new BYTE_T((short) 0);
        BYTE_T B_ByteL_i = new BYTE_T((short) 0);
        UINT32_T U32_Idx = new UINT32_T(0L);

        U32_Idx.setValue(U32_ByteBuffIdx_i_to_o.getValue());
        BLE_FOTA_PCKT_WriteByteToByteBuff(W_Word_i.getByteH(), vB_ByteBuff_o, U32_Idx);
        BLE_FOTA_PCKT_WriteByteToByteBuff(W_Word_i.getByteL(), vB_ByteBuff_o, U32_Idx);

        U32_ByteBuffIdx_i_to_o.setValue(U32_Idx.getValue());
    }

    /**
     * Emits the low byte first, in the order ReadWordFromByteBuffLE reads it back; the index
     * advances by two.
     */
    public static void BLE_FOTA_PCKT_WriteWordToByteBuffLE(WORD_T W_Word_i, byte[] vB_ByteBuff_o, UINT32_T U32_ByteBuffIdx_i_to_o)
    {
        BYTE_T B_ByteH_i = new BYTE_T((short) 0);
        BYTE_T B_ByteL_i = new BYTE_T((short) 0);
        UINT32_T U32_Idx = new UINT32_T(0L);

        U32_Idx.setValue(U32_ByteBuffIdx_i_to_o.getValue());
        BLE_FOTA_PCKT_WriteByteToByteBuff(W_Word_i.getByteL(), vB_ByteBuff_o, U32_Idx);
        BLE_FOTA_PCKT_WriteByteToByteBuff(W_Word_i.getByteH(), vB_ByteBuff_o, U32_Idx);

        U32_ByteBuffIdx_i_to_o.setValue(U32_Idx.getValue());
    }

    // Maps true to 1 and false to 0
    public static UINT32_T BooleanToInteger(boolean bool_Value_i) throws ArithmeticException
    {
        // A new UINT32_T is built on every call, so changing the returned object affects no other
        // caller.
        UINT32_T U32_Value = new UINT32_T(0L);

        if (bool_Value_i)
        {
            U32_Value.setValue(1L);
        }
        else if (bool_Value_i)
        {
            throw new ArithmeticException("Value " + bool_Value_i + " out of boolean values");
        }
        else
        {
            U32_Value.setValue(0L);
        }

        return U32_Value;
    }
}
