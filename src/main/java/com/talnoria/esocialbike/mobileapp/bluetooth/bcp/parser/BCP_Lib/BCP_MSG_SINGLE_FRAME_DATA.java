/*
 * Converts a 20-byte single-frame BCP message between its public fields and a raw byte array, and
 * logs each frame it serializes. Deserialize always decodes from index 0 of the buffer. Serialize
 * encodes from the caller's index and writes back the index just past the frame, so frames can be
 * packed back to back. Both use one layout: a byte with packet ID, frame type and payload size, a
 * byte with session ID and sync message type, then 18 payload bytes.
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

public class BCP_MSG_SINGLE_FRAME_DATA {

    /**
     * Payload length. It sizes the array in the constructor and bounds both copy loops, which
     * reread it on every pass, so it must keep matching the length of arrays already built. Two
     * header bytes plus these 18 give the 20-byte frame size below.
     */
    public static UINT32_T SF_BLECOMMPAYLOAD_SIZE = new UINT32_T(18);
    public static final UINT32_T UINT32_BCP_MSG_SINGLE_FRAME_DATA_SIZE = new UINT32_T(20);

    public BYTE_T[] vBYTE_SF_BleCommPayload;
    public TYPE_BCP.BCP_MSG_ID_TE ENUM_PacketID;
    public TYPE_BCP.BCP_SINGLE_FRAME_TYPE_TE ENUM_SingleFrameType;
    public UINT8_T UINT8_PayloadDataSize;
    public UINT8_T UINT8_SessionID;
    public UINT8_T UINT8_SyncMsgType;

    public BCP_MSG_SINGLE_FRAME_DATA() {
        vBYTE_SF_BleCommPayload =  new BYTE_T[(int)SF_BLECOMMPAYLOAD_SIZE.getValue()];
        ENUM_PacketID = TYPE_BCP.BCP_MSG_ID_TE.BCP_MSG_ID_INVALID;
        ENUM_SingleFrameType = TYPE_BCP.BCP_SINGLE_FRAME_TYPE_TE.BCP_SINGLE_FRAME_TYPE_INVALID;
        UINT8_PayloadDataSize = new UINT8_T((short) 0);
        UINT8_SessionID = new UINT8_T((short) 0);
        UINT8_SyncMsgType = new UINT8_T((short) 0);

        // filling up the array with BYTE_T objects
        for (int i = 0; i < SF_BLECOMMPAYLOAD_SIZE.getValue(); i++){
            // Each slot needs its own BYTE_T because Deserialize updates elements in place with
            // setValue, and a null slot would fail there.
            vBYTE_SF_BleCommPayload[i] = new BYTE_T((short) 0);
        }
    }

    public void Deserialize(byte[] pBYTE_Buffer) throws EXCEPTION_BCP
    {
        BYTE_T temp_word =  new BYTE_T((short) 0);
        UINT32_T index = new UINT32_T(0);
        // Decoding always starts at index 0, so the frame must sit at the start of the buffer.
        // Offset is the cursor that the read helpers advance.
        UINT32_T offset = new UINT32_T(0);

        BCP_PCKT.BCP_PCKT_ReadByteFromByteBuff(pBYTE_Buffer, offset, temp_word);
        // Bits 7-6 hold the packet ID, bit 5 the frame type and bits 4-0 the payload size. For
        // example, 0xB2 gives ID 2, type 1 and size 0x12 = 18.
        this.ENUM_PacketID = TYPE_BCP.BCP_MSG_ID_TE.valueOf((temp_word.getValue()  >> 6) & 0x03);
        this.ENUM_SingleFrameType = TYPE_BCP.BCP_SINGLE_FRAME_TYPE_TE.valueOf((temp_word.getValue()  >> 5) & 0x01);
        this.UINT8_PayloadDataSize.setValue((short) (temp_word.getValue() & 0x1F));

        BCP_PCKT.BCP_PCKT_ReadByteFromByteBuff(pBYTE_Buffer, offset, temp_word);
        // Bits 7-3 are the session ID and bits 2-0 the sync type, so 0x2B gives session 5 and type
        // 3.
        this.UINT8_SessionID.setValue((short) ((temp_word.getValue() >> 3) & 0x1F));
        this.UINT8_SyncMsgType.setValue((short) (temp_word.getValue() & 0x07));

        index.setValue(0);
        while (index.getValue() < SF_BLECOMMPAYLOAD_SIZE.getValue()) {
            BCP_PCKT.BCP_PCKT_ReadByteFromByteBuff(pBYTE_Buffer, offset, temp_word);
            vBYTE_SF_BleCommPayload[(int) index.getValue()].setValue(temp_word.getValue());
            index.setValue(index.getValue() + 1);
        }

        // The check runs only after every field and payload byte has been overwritten, so if it
        // throws, the object already holds the rejected frame's values.
        BCP_CHK_VAR.CheckSyncMsgType(this.UINT8_SyncMsgType);
    }

    public void Serialize(byte[] pBYTE_Buffer, UINT32_T pUINT32_BufferIndex) throws EXCEPTION_BCP
    {
        BYTE_T temp_word =  new BYTE_T((short) 0);
        UINT32_T index = new UINT32_T(0);
        UINT32_T offset = AppHelpers.createUint32WithValue(0, pUINT32_BufferIndex, 0);   /* Saves the initial pUINT32_BufferIndex (receives offset of message) */

        // The check runs before any byte is written, so if it throws, the buffer and the caller's
        // index stay unchanged.
        BCP_CHK_VAR.CheckSyncMsgType(this.UINT8_SyncMsgType);

        // Fields are masked to their widths and occupy separate bits, so XOR acts as OR. For
        // example, ID 2, type 1 and size 18 give 0x80 ^ 0x20 ^ 0x12 = 0xB2. Extra bits are
        // dropped, so a size of 40 goes out as 8.
        temp_word.setValue((short) (
                (short) ((short) (this.ENUM_PacketID.getValue() & 0x3) << 6) ^
                (short) ((short) (this.ENUM_SingleFrameType.getValue() & 0x01) << 5) ^
                (short) (this.UINT8_PayloadDataSize.getValue() & 0x1F)
        ));

        BCP_PCKT.BCP_PCKT_WriteByteToByteBuff(temp_word, pBYTE_Buffer, offset);

        // A session ID above 31 loses its high bits, so 33 is sent as 1.
        temp_word.setValue((short) (
                (short) ((short) (this.UINT8_SessionID.getValue() & 0x1F) << 3) ^
                (short) (this.UINT8_SyncMsgType.getValue() & 0x07)
        ));

        BCP_PCKT.BCP_PCKT_WriteByteToByteBuff(temp_word, pBYTE_Buffer, offset);

        index.setValue(0);
        while (index.getValue() < SF_BLECOMMPAYLOAD_SIZE.getValue()) {
            temp_word.setValue(vBYTE_SF_BleCommPayload[(int) index.getValue() ].getValue());
            BCP_PCKT.BCP_PCKT_WriteByteToByteBuff(temp_word, pBYTE_Buffer, offset);
            index.setValue(index.getValue() + 1);
        }

        /* Saves the returning index (Offset of message) */
        pUINT32_BufferIndex.setValue(offset.getValue());

        // Serialize logs only after the write and the index update have finished; Deserialize does
        // not log at all.
        logPacket();
    }

    public void logPacket() {

        // The text is built before the level check, so it is produced even when BCP logging is
        // off.
        final String debugMessage = this.toString();

        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.BCP)){
            BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.BCP, debugMessage);
        }
    }

    @Override
    public String toString() {
        return AppHelpers.newStringBuilderFromString("BCP_MSG_SINGLE_FRAME_DATA {")
                .append("ENUM_PacketID=").append(ENUM_PacketID.toString())
                .append(", SingleFrameType=").append(ENUM_SingleFrameType.toString())
                .append(", PayloadDataSize=").append(UINT8_PayloadDataSize.getValue())
                .append(", SessionID=").append(UINT8_SessionID.getValue())
                .append(", SyncMsgType=").append(UINT8_SyncMsgType.getValue())
                .append(", Payload=").append(FormatUtils.byteTToHex(vBYTE_SF_BleCommPayload))
                .append('}').toString();
    }
}
