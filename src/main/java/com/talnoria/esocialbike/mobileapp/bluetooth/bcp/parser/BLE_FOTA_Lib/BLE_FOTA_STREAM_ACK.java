/*
 * Holds the acknowledgement for one stream chunk and converts it to and from a fixed 7-byte
 * layout. It carries the stream packet's session, part number and chunk id, in the same order and
 * little-endian form. It ends with one transfer-auth byte in place of the size and data.
 * Deserialize parses from byte 0; Serialize writes at the caller's index and advances it by seven.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public class BLE_FOTA_STREAM_ACK
{
    /**
     * Type, session, part number, chunk id and transfer-auth byte: 1 + 1 + 2 + 2 + 1 = 7.
     */
    public static final UINT32_T UINT32_BLE_FOTA_STREAM_ACK_SIZE = new UINT32_T(
            1 + 1 + 2 + 2 + 1
    );

    public UINT8_T UINT8_SessionId = new UINT8_T((short) 0);
    public UINT16_T UINT16_PartNumber = new UINT16_T(0);
    public UINT16_T UINT16_ChunkId = new UINT16_T(0);
    /**
     * Starts as the INVALID constant until Deserialize or a caller assigns another value;
     * Serialize hands it to CheckTransferAuth before writing.
     */
    public TYPE_BLE_FOTA.ESB_BLE_FOTA_TRANSF_AUTH_TE ENUM_TransferAuth = TYPE_BLE_FOTA.ESB_BLE_FOTA_TRANSF_AUTH_TE.ESB_BLE_FOTA_TRANSF_AUTH_INVALID;

    public BLE_FOTA_STREAM_ACK()
    {
    }

    /**
     * Reads the seven bytes from index 0 with no length check of its own. A shorter array ends in
     * ArrayIndexOutOfBoundsException from the byte reader, and the fields read so far are already
     * updated.
     */
    public void Deserialize(byte[] vByteStream_i_to_o) throws EXCEPTION_BLE_FOTA
    {
        BYTE_T B_Dest = new BYTE_T((short) 0);
        WORD_T W_Dest = new WORD_T(0);
        UINT32_T U32_UINT32_ByteStreamIdx = new UINT32_T(0L);

        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(vByteStream_i_to_o, U32_UINT32_ByteStreamIdx, B_Dest);
        TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE ESB_BLE_FOTA_PackeType = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.valueOf(B_Dest.getValue());

        if (ESB_BLE_FOTA_PackeType != TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.BLE_FOTA_STREAM_ACK)
        {
            throw new EXCEPTION_BLE_FOTA(new StringBuilder().append("Id del pacchetto non valido: ").append(ESB_BLE_FOTA_PackeType.getValue()).toString());
        }

        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(vByteStream_i_to_o, U32_UINT32_ByteStreamIdx, B_Dest);
        UINT8_SessionId.setValue(B_Dest.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadWordFromByteBuffLE(vByteStream_i_to_o, U32_UINT32_ByteStreamIdx, W_Dest);
        UINT16_PartNumber.setValue(W_Dest.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadWordFromByteBuffLE(vByteStream_i_to_o, U32_UINT32_ByteStreamIdx, W_Dest);
        UINT16_ChunkId.setValue(W_Dest.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(vByteStream_i_to_o, U32_UINT32_ByteStreamIdx, B_Dest);
        // The byte is mapped and assigned before CheckTransferAuth sees it, so the field keeps the
        // new value even if that check throws.
        ENUM_TransferAuth = TYPE_BLE_FOTA.ESB_BLE_FOTA_TRANSF_AUTH_TE.valueOf(B_Dest.getValue());

        BLE_FOTA_CHK_VAR.CheckTransferAuth(ENUM_TransferAuth);
    }

    public void Serialize(byte[] vByteStream_i_to_o, UINT32_T U32_BufferIdx_i_to_o) throws EXCEPTION_BLE_FOTA
    {
        BYTE_T B_Src = new BYTE_T((short) 0);
        WORD_T W_Src = new WORD_T(0);
        UINT32_T U32_UINT32_ByteStreamIdx = AppHelpers.createUint32WithValue(0L, U32_BufferIdx_i_to_o, 0L);

        // Runs before any byte is written, so anything it throws leaves the buffer and the
        // caller's index untouched.
        BLE_FOTA_CHK_VAR.CheckTransferAuth(ENUM_TransferAuth);

        B_Src.setValue((short) TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.BLE_FOTA_STREAM_ACK.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(B_Src, vByteStream_i_to_o, U32_UINT32_ByteStreamIdx);
        B_Src.setValue(UINT8_SessionId.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(B_Src, vByteStream_i_to_o, U32_UINT32_ByteStreamIdx);
        W_Src.setValue(UINT16_PartNumber.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteWordToByteBuffLE(W_Src, vByteStream_i_to_o, U32_UINT32_ByteStreamIdx);
        W_Src.setValue(UINT16_ChunkId.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteWordToByteBuffLE(W_Src, vByteStream_i_to_o, U32_UINT32_ByteStreamIdx);
        B_Src.setValue((short) ENUM_TransferAuth.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(B_Src, vByteStream_i_to_o, U32_UINT32_ByteStreamIdx);

        // The caller's index ends seven past its start, for example moving from 0 to 7.
        U32_BufferIdx_i_to_o.setValue(U32_UINT32_ByteStreamIdx.getValue());

    }
}
