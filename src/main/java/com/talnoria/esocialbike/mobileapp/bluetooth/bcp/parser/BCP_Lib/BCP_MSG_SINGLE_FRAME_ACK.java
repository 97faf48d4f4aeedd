/*
 * Models a BCP single-frame sync message: two packed header bytes, a session id byte and 17
 * payload bytes. The first header byte holds a 2-bit packet id, a 1-bit single-frame type and a
 * 5-bit sync message type. The second holds a 2-bit sync layer and a 6-bit frame id. Deserialize
 * unpacks a buffer in that order and checks the sync message type with BCP_CHK_VAR only after
 * every field is set. Serialize runs the check first, packs the same layout, stores the final
 * index in aUINT32_PayloadLength and logs the frame.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.BleDebuggerCsv;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_PCKT.BCP_CHK_VAR.BCP_CHK_VAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_PCKT.BCP_PCKT.BCP_PCKT;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.EXCEPTION_BCP;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.TYPE_BCP;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

public class BCP_MSG_SINGLE_FRAME_ACK {
    /**
     * The 3 leading bytes plus these 17 payload bytes give the 20 of
     * UINT32_BCP_MSG_SINGLE_FRAME_ACK_SIZE. Unlike the body frame's size, this one is private.
     */
    private static final UINT32_T SYNC_PAYLOAD_SIZE = new UINT32_T(17L);
    public static final UINT32_T UINT32_BCP_MSG_SINGLE_FRAME_ACK_SIZE = new UINT32_T(20L);
    public BYTE_T[] vBYTE_SYNC_BleCommPayload = new BYTE_T[(int)SYNC_PAYLOAD_SIZE.getValue()];
    public TYPE_BCP.BCP_MSG_ID_TE ENUM_PacketID;
    public TYPE_BCP.BCP_SINGLE_FRAME_TYPE_TE ENUM_SingleFrameType;
    public UINT8_T UINT8_SyncMsgType;
    public TYPE_BCP.BCP_SYNC_MSG_LAYER_TE ENUM_SyncMsgLayer;
    public BYTE_T BYTE_FrameID;
    public UINT8_T UINT8_SessionID;

    /**
     * Every enum starts at its INVALID constant and every number at zero, so toString works on a
     * new instance.
     */
    public BCP_MSG_SINGLE_FRAME_ACK() {
        this.ENUM_PacketID = TYPE_BCP.BCP_MSG_ID_TE.BCP_MSG_ID_INVALID;
        this.ENUM_SingleFrameType = TYPE_BCP.BCP_SINGLE_FRAME_TYPE_TE.BCP_SINGLE_FRAME_TYPE_INVALID;
        this.UINT8_SyncMsgType = new UINT8_T((short)0);
        this.ENUM_SyncMsgLayer = TYPE_BCP.BCP_SYNC_MSG_LAYER_TE.BCP_SYNC_MSG_LAYER_INVALID;
        this.BYTE_FrameID = new BYTE_T((short)0);
        this.UINT8_SessionID = new UINT8_T((short)0);

        for(int i = 0; (long)i < SYNC_PAYLOAD_SIZE.getValue(); ++i) {
            this.vBYTE_SYNC_BleCommPayload[i] = new BYTE_T((short)0);
        }

    }

    public void Deserialize(byte[] aBYTE_BleCommBuff) throws EXCEPTION_BCP {
        BYTE_T TmpByte = new BYTE_T((short)0);
        UINT32_T TmpIdx = new UINT32_T(0L);
        UINT32_T ByteBuffIdx = new UINT32_T(0L);
        BCP_PCKT.BCP_PCKT_ReadByteFromByteBuff(aBYTE_BleCommBuff, ByteBuffIdx, TmpByte);
        this.ENUM_PacketID = TYPE_BCP.BCP_MSG_ID_TE.valueOf(TmpByte.getValue() >> 6 & 3);
        // Worked example: first byte 0x6A (106) gives packet id 106>>6&3 = 1, single-frame type
        // 106>>5&1 = 1 and sync message type 106&31 = 10.
        this.ENUM_SingleFrameType = TYPE_BCP.BCP_SINGLE_FRAME_TYPE_TE.valueOf(TmpByte.getValue() >> 5 & 1);
        this.UINT8_SyncMsgType.setValue((short)(TmpByte.getValue() & 31));
        BCP_PCKT.BCP_PCKT_ReadByteFromByteBuff(aBYTE_BleCommBuff, ByteBuffIdx, TmpByte);
        // The second byte splits 2+6 like the body frame header, here into sync layer and frame
        // id.
        this.ENUM_SyncMsgLayer = TYPE_BCP.BCP_SYNC_MSG_LAYER_TE.valueOf(TmpByte.getValue() >> 6 & 3);
        this.BYTE_FrameID.setValue((short)(TmpByte.getValue() & 63));
        BCP_PCKT.BCP_PCKT_ReadByteFromByteBuff(aBYTE_BleCommBuff, ByteBuffIdx, TmpByte);
        // The session id takes the whole third byte, so the payload starts after three bytes have
        // been read.
        this.UINT8_SessionID.setValue(TmpByte.getValue());

        for(TmpIdx.setValue(0L); TmpIdx.getValue() < SYNC_PAYLOAD_SIZE.getValue(); TmpIdx.setValue(TmpIdx.getValue() + 1L)) {
            BCP_PCKT.BCP_PCKT_ReadByteFromByteBuff(aBYTE_BleCommBuff, ByteBuffIdx, TmpByte);
            this.vBYTE_SYNC_BleCommPayload[(int)TmpIdx.getValue()].setValue(TmpByte.getValue());
        }

        // If this check throws, the fields already hold the newly decoded values, since it runs
        // last.
        BCP_CHK_VAR.CheckSyncMsgType(this.UINT8_SyncMsgType);
    }

    public void Serialize(byte[] aBYTE_BleCommBuff, UINT32_T aUINT32_PayloadLength) throws EXCEPTION_BCP {
        BYTE_T TmpByte = new BYTE_T((short)0);
        UINT32_T TmpIdx = new UINT32_T(0L);
        UINT32_T ByteBuffIdx = AppHelpers.createUint32WithValue(0L, aUINT32_PayloadLength, 0L);
        // The check runs before any byte is written, so a rejected sync message type leaves the
        // buffer unwritten.
        BCP_CHK_VAR.CheckSyncMsgType(this.UINT8_SyncMsgType);
        // packet id (2 bits), single frame type (1 bit), sync message type (5 bits)
        int headerByte = (this.ENUM_PacketID.getValue() & 3) << 6 ^ (this.ENUM_SingleFrameType.getValue() & 1) << 5 ^ this.UINT8_SyncMsgType.getValue() & 31;
        TmpByte.setValue((short)headerByte);
        BCP_PCKT.BCP_PCKT_WriteByteToByteBuff(TmpByte, aBYTE_BleCommBuff, ByteBuffIdx);
        // sync message layer (2 bits), frame id (6 bits)
        headerByte = (this.ENUM_SyncMsgLayer.getValue() & 3) << 6 ^ this.BYTE_FrameID.getValue() & 63;
        TmpByte.setValue((short)headerByte);
        BCP_PCKT.BCP_PCKT_WriteByteToByteBuff(TmpByte, aBYTE_BleCommBuff, ByteBuffIdx);
        // The session id is written whole, with no masking, as the third byte.
        TmpByte.setValue(this.UINT8_SessionID.getValue());
        BCP_PCKT.BCP_PCKT_WriteByteToByteBuff(TmpByte, aBYTE_BleCommBuff, ByteBuffIdx);

        for(TmpIdx.setValue(0L); TmpIdx.getValue() < SYNC_PAYLOAD_SIZE.getValue(); TmpIdx.setValue(TmpIdx.getValue() + 1L)) {
            TmpByte.setValue(this.vBYTE_SYNC_BleCommPayload[(int)TmpIdx.getValue()].getValue());
            BCP_PCKT.BCP_PCKT_WriteByteToByteBuff(TmpByte, aBYTE_BleCommBuff, ByteBuffIdx);
        }

        // Stores the index's final value so the caller learns how much of the buffer was filled.
        aUINT32_PayloadLength.setValue(ByteBuffIdx.getValue());
        this.logPacket();
    }

    public void logPacket() {
        String logString = this.toString();
        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.BCP)) {
            BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.BCP, logString);
        }

    }

    @Override
    public String toString() {
        StringBuilder sb = AppHelpers.newStringBuilderFromString("BCP_MSG_SINGLE_FRAME_ACK {ENUM_PacketID=");
        sb.append(this.ENUM_PacketID.toString()).append(", ");
        sb.append("SingleFrameType=").append(this.ENUM_SingleFrameType.toString()).append(", ");
        sb.append("SyncMsgType=").append(this.UINT8_SyncMsgType.getValue()).append(", ");
        sb.append("SyncMsgLayer=").append(this.ENUM_SyncMsgLayer.toString()).append(", ");
        sb.append("FrameID=").append(this.BYTE_FrameID.getValue()).append(", ");
        sb.append("SessionID=").append(this.UINT8_SessionID.getValue()).append(", ");
        // The session id and sync message type print as numbers and the payload as hex through
        // FormatUtils.byteTToHex.
        sb.append("Payload=").append(FormatUtils.byteTToHex(this.vBYTE_SYNC_BleCommPayload)).append('}');
        return sb.toString();
    }
}
