/*
 * Holds one firmware-stream packet, made of a header plus up to 128 chunk bytes, and converts it
 * to and from its byte layout. Deserialize always parses from byte 0 of its array. Serialize
 * writes at a caller-supplied index and hands the advanced index back through the same object, so
 * packets can be packed one after another into a buffer. Both directions go through the
 * BLE_FOTA_PCKT helpers and put the three 16-bit fields low byte first.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public class BLE_FOTA_STREAM
{
    /**
     * Capacity of vBYTE_Chunk; both the array and the constructor loop are sized from it.
     */
    private static UINT32_T UINT32_BLE_FOTA_STREAM_CHUNK_BUFFER_SIZE = new UINT32_T(128L);
    /**
     * Eight header bytes (type 1, session 1, part number 2, chunk id 2, chunk size 2) plus the
     * 128-byte chunk, giving 136.
     */
    public static final UINT32_T UINT32_BLE_FOTA_STREAM_SIZE = new UINT32_T(8 + UINT32_BLE_FOTA_STREAM_CHUNK_BUFFER_SIZE.getValue());

    public BYTE_T[] vBYTE_Chunk = new BYTE_T[(int) UINT32_BLE_FOTA_STREAM_CHUNK_BUFFER_SIZE.getValue()];
    public UINT8_T UINT8_SessionId = new UINT8_T((short) 0);
    public UINT16_T UINT16_PartNumber = new UINT16_T(0);
    public UINT16_T UINT16_ChunkId = new UINT16_T(0);
    public UINT16_T UINT16_ChunkSize = new UINT16_T(0);

    public BLE_FOTA_STREAM()
    {
        // Each slot gets its own BYTE_T, so Deserialize can call setValue and Serialize can call
        // getValue on any entry without meeting null.
        for (int i = 0; i < UINT32_BLE_FOTA_STREAM_CHUNK_BUFFER_SIZE.getValue(); i++)
        {
            vBYTE_Chunk[i]=new BYTE_T((short) 0);
        }
    }

    /**
     * Parses the header from bytes 0 to 7, then copies ChunkSize data bytes into vBYTE_Chunk. If a
     * later check throws, the header fields are already overwritten. Chunk entries past ChunkSize
     * keep whatever they held before.
     */
    public void Deserialize(byte[] vByteStream_i_to_o) throws EXCEPTION_BLE_FOTA
    {
        BYTE_T B_Dest = new BYTE_T((short) 0);
        WORD_T W_Dest = new WORD_T(0);
        UINT32_T U32_UINT32_Idx = new UINT32_T(0L);
        UINT32_T U32_UINT32_ByteStreamIdx = new UINT32_T(0L);

        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(vByteStream_i_to_o, U32_UINT32_ByteStreamIdx, B_Dest);
        TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE ESB_BLE_FOTA_PackeType = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.valueOf(B_Dest.getValue());

        // Only the stream packet type is accepted; any other type raises EXCEPTION_BLE_FOTA
        // carrying that type's value.
        if (ESB_BLE_FOTA_PackeType != TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.BLE_FOTA_STREAM)
        {
            throw new EXCEPTION_BLE_FOTA(new StringBuilder().append("Id del pacchetto non valido: ").append(ESB_BLE_FOTA_PackeType.getValue()).toString());
        }

        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(vByteStream_i_to_o, U32_UINT32_ByteStreamIdx, B_Dest);
        UINT8_SessionId.setValue(B_Dest.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadWordFromByteBuffLE(vByteStream_i_to_o, U32_UINT32_ByteStreamIdx, W_Dest);
        UINT16_PartNumber.setValue(W_Dest.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadWordFromByteBuffLE(vByteStream_i_to_o, U32_UINT32_ByteStreamIdx, W_Dest);
        UINT16_ChunkId.setValue(W_Dest.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadWordFromByteBuffLE(vByteStream_i_to_o, U32_UINT32_ByteStreamIdx, W_Dest);
        UINT16_ChunkSize.setValue(W_Dest.getValue());

        BLE_FOTA_CHK_VAR.CheckChunkSize(UINT16_ChunkSize);

        // The cursor is 8 here, so this rejects any size above 128, and any size that runs past
        // the input. For example, a 100-byte input with ChunkSize 100 fails because 8 + 100 > 100.
        if (UINT16_ChunkSize.getValue() > vBYTE_Chunk.length
                || U32_UINT32_ByteStreamIdx.getValue() + UINT16_ChunkSize.getValue() > vByteStream_i_to_o.length)
        {
            throw new EXCEPTION_BLE_FOTA(new StringBuilder().append("Dimensione del chunk non valida: ").append(UINT16_ChunkSize.getValue()).toString());
        }

        U32_UINT32_Idx.setValue(0L);
        while (U32_UINT32_Idx.getValue() < UINT16_ChunkSize.getValue())
        {
            BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(vByteStream_i_to_o, U32_UINT32_ByteStreamIdx, B_Dest);
            vBYTE_Chunk[(int) U32_UINT32_Idx.getValue()].setValue(B_Dest.getValue());
            U32_UINT32_Idx.setValue(U32_UINT32_Idx.getValue() + 1L);
        }

    }

    /**
     * Writes the 8-byte header and then ChunkSize data bytes, after CheckChunkSize has run and
     * before anything is written. Starting at index 10 with ChunkSize 20, the caller's index ends
     * at 38.
     */
    public void Serialize(byte[] vByteStream_i_to_o, UINT32_T U32_BufferIdx_i_to_o) throws EXCEPTION_BLE_FOTA
    {
        BYTE_T B_Src = new BYTE_T((short) 0);
        WORD_T W_Src = new WORD_T(0);
        UINT32_T U32_UINT32_Idx = new UINT32_T(0L);
        UINT32_T U32_UINT32_ByteStreamIdx = AppHelpers.createUint32WithValue(0L, U32_BufferIdx_i_to_o, 0L);

        BLE_FOTA_CHK_VAR.CheckChunkSize(UINT16_ChunkSize);

        B_Src.setValue((short) TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.BLE_FOTA_STREAM.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(B_Src, vByteStream_i_to_o, U32_UINT32_ByteStreamIdx);
        B_Src.setValue(UINT8_SessionId.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(B_Src, vByteStream_i_to_o, U32_UINT32_ByteStreamIdx);
        W_Src.setValue(UINT16_PartNumber.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteWordToByteBuffLE(W_Src, vByteStream_i_to_o, U32_UINT32_ByteStreamIdx);
        W_Src.setValue(UINT16_ChunkId.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteWordToByteBuffLE(W_Src, vByteStream_i_to_o, U32_UINT32_ByteStreamIdx);
        W_Src.setValue(UINT16_ChunkSize.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteWordToByteBuffLE(W_Src, vByteStream_i_to_o, U32_UINT32_ByteStreamIdx);

        U32_UINT32_Idx.setValue(0L);
        while (U32_UINT32_Idx.getValue() < UINT16_ChunkSize.getValue())
        {
            B_Src.setValue(vBYTE_Chunk[(int) U32_UINT32_Idx.getValue()].getValue());
            BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(B_Src, vByteStream_i_to_o, U32_UINT32_ByteStreamIdx);
            U32_UINT32_Idx.setValue(U32_UINT32_Idx.getValue() + 1L);
        }

        // The caller's index moves only here. If a write throws midway, bytes already written
        // remain in the buffer but the index is unchanged.
        U32_BufferIdx_i_to_o.setValue(U32_UINT32_ByteStreamIdx.getValue());

    }
}
