/*
 * Converts the 20-byte start frame of a BCP message between its public fields and a byte array,
 * and logs each frame it serializes. Deserialize always decodes from index 0. Serialize encodes
 * from the caller's index and writes back the index just past the frame. The layout is a byte with
 * packet ID and frame ID, three little-endian words for frame size, CRC and frame count, a byte
 * with session ID and sync type, then 12 payload bytes. Frame size and sync type go through
 * BCP_CHK_VAR in both directions.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.BleDebuggerCsv;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_PCKT.BCP_CHK_VAR.BCP_CHK_VAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_PCKT.BCP_PCKT.BCP_PCKT;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.EXCEPTION_BCP;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.TYPE_BCP;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

/*!
 * \brief Class that contains all the control parameters related with the first frame (start frame) of a BCP message
 */
public class BCP_MSG_START_FRAME
{
    /* BCP Payload Variables */
    public static UINT32_T FF_BLECOMMPAYLOAD_SIZE = new UINT32_T(12);
    /**
     * The 20 bytes are 1 ID byte, 6 bytes for the three 16-bit words, 1 session byte and the 12
     * payload bytes of FF_BLECOMMPAYLOAD_SIZE. FF_BLECOMMPAYLOAD_SIZE also sizes the array and
     * bounds both copy loops.
     */
    public static final UINT32_T UINT32_BCP_MSG_START_FRAME_SIZE = new UINT32_T(20); /*< Starting frame size */

    public BYTE_T[] vBYTE_FF_BleCommPayload;
    public TYPE_BCP.BCP_MSG_ID_TE ENUM_PacketID;
    public BYTE_T BYTE_FrameID;
    public UINT16_T UINT16_FrameSize;
    /**
     * This class copies the CRC to and from the wire unchanged and does not compute or verify it.
     */
    public WORD_T WORD_FrameCrc;
    public UINT16_T UINT16_FramesNumber;
    public UINT8_T UINT8_SessionID;
    public UINT8_T UINT8_SyncMsgType;

    public BCP_MSG_START_FRAME()
    {
        vBYTE_FF_BleCommPayload =  new BYTE_T[(int)FF_BLECOMMPAYLOAD_SIZE.getValue()];
        ENUM_PacketID = TYPE_BCP.BCP_MSG_ID_TE.BCP_MSG_ID_INVALID;
        BYTE_FrameID = new BYTE_T((short)0);
        UINT16_FrameSize = new UINT16_T(0);
        WORD_FrameCrc = new WORD_T(0);
        UINT16_FramesNumber = new UINT16_T(0);
        UINT8_SessionID = new UINT8_T((short) 0);
        UINT8_SyncMsgType = new UINT8_T((short) 0);

        // filling up the array with BYTE_T objects
        for (int i = 0; i < FF_BLECOMMPAYLOAD_SIZE.getValue(); i++){
            // Slots are preallocated because Deserialize fills them with setValue instead of
            // replacing them, and a null slot would fail.
            vBYTE_FF_BleCommPayload[i] = new BYTE_T((short) 0);
        }
    }

    public void Deserialize(byte[] pBYTE_Buffer) throws EXCEPTION_BCP
    {
        BYTE_T temp_word =  new BYTE_T((short) 0);
        WORD_T temp_dword = new WORD_T(0);
        UINT32_T index = new UINT32_T(0);
        // Decoding always begins at index 0, and offset is the cursor that every read helper moves
        // forward.
        UINT32_T offset = new UINT32_T(0);

        BCP_PCKT.BCP_PCKT_ReadByteFromByteBuff(pBYTE_Buffer, offset, temp_word);
        // Bits 7-6 give the packet ID and bits 5-0 the frame ID, so 0x45 decodes to ID 1 and frame
        // 5.
        this.ENUM_PacketID = TYPE_BCP.BCP_MSG_ID_TE.valueOf((temp_word.getValue() >> 6) & 0x03);
        this.BYTE_FrameID.setValue((short) (temp_word.getValue() & 0x3F));

        // Words are read low byte first, so bytes 0x34 0x12 give 0x1234. Size, CRC and count must
        // be read in this order to match Serialize.
        BCP_PCKT.BCP_PCKT_ReadWordFromByteBuffLE(pBYTE_Buffer, offset, temp_dword);
        this.UINT16_FrameSize.setValue(temp_dword.getValue());

        BCP_PCKT.BCP_PCKT_ReadWordFromByteBuffLE(pBYTE_Buffer, offset, temp_dword);
        this.WORD_FrameCrc.setValue(temp_dword.getValue());

        BCP_PCKT.BCP_PCKT_ReadWordFromByteBuffLE(pBYTE_Buffer, offset, temp_dword);
        this.UINT16_FramesNumber.setValue(temp_dword.getValue());

        BCP_PCKT.BCP_PCKT_ReadByteFromByteBuff(pBYTE_Buffer, offset, temp_word);
        // Bits 7-3 are the session ID and bits 2-0 the sync type, so 0x2B gives session 5 and type
        // 3.
        this.UINT8_SessionID.setValue((short) ((temp_word.getValue() >> 3) & 0x1F));
        this.UINT8_SyncMsgType.setValue((short) (temp_word.getValue() & 0x07));

        /* Fill the frame data Fields*/
        index.setValue(0);
        while (index.getValue() < FF_BLECOMMPAYLOAD_SIZE.getValue())
        {
            BCP_PCKT.BCP_PCKT_ReadByteFromByteBuff(pBYTE_Buffer, offset, temp_word);
            vBYTE_FF_BleCommPayload[(int) index.getValue()].setValue(temp_word.getValue());
            index.setValue(index.getValue() + 1);
        }

        // Both checks run only after all fields are overwritten, so if either throws, the object
        // already holds the rejected frame.
        BCP_CHK_VAR.CheckFrameSize(this.UINT16_FrameSize);
        BCP_CHK_VAR.CheckSyncMsgType(this.UINT8_SyncMsgType);
    }

    public void Serialize(byte[] pBYTE_Buffer, UINT32_T pUINT32_BufferIndex) throws EXCEPTION_BCP
    {
        BYTE_T temp_word =  new BYTE_T((short) 0);
        WORD_T temp_dword = new WORD_T( 0);
        UINT32_T index = new UINT32_T(0);
        UINT32_T offset = AppHelpers.createUint32WithValue(0, pUINT32_BufferIndex, 0);                   /* Saves the initial pUINT32_BufferIndex (message offset) */

        // The checks come before any write, so if either throws, the buffer and the caller's index
        // are left as they were.
        BCP_CHK_VAR.CheckFrameSize(this.UINT16_FrameSize);
        BCP_CHK_VAR.CheckSyncMsgType(this.UINT8_SyncMsgType);

        // Both fields are masked into separate bits, so XOR acts as OR. ID 1 and frame 5 give 0x40
        // ^ 0x05 = 0x45, and a frame ID of 70 loses its high bit and goes out as 6.
        temp_word.setValue((short) (
                (short) ((short) (this.ENUM_PacketID.getValue() & 0x3) << 6) ^
                (short) (this.BYTE_FrameID.getValue()  & 0x3F)
                ));

        BCP_PCKT.BCP_PCKT_WriteByteToByteBuff(temp_word, pBYTE_Buffer, offset);

        temp_dword.setValue(this.UINT16_FrameSize.getValue());
        // Each word is written low byte first, mirroring the little-endian reads in Deserialize,
        // in the same size, CRC, count order.
        BCP_PCKT.BCP_PCKT_WriteWordToByteBuffLE(temp_dword, pBYTE_Buffer, offset);

        temp_dword.setValue(this.WORD_FrameCrc.getValue());
        BCP_PCKT.BCP_PCKT_WriteWordToByteBuffLE(temp_dword, pBYTE_Buffer, offset);

        temp_dword.setValue(this.UINT16_FramesNumber.getValue());
        BCP_PCKT.BCP_PCKT_WriteWordToByteBuffLE(temp_dword, pBYTE_Buffer, offset);

        // Session IDs above 31 and sync types above 7 lose their high bits here.
        temp_word.setValue((short) (
                (short) ((short) (this.UINT8_SessionID.getValue() & 0x1F) << 3) ^
                (short) (this.UINT8_SyncMsgType.getValue() & 0x07)
        ));

        BCP_PCKT.BCP_PCKT_WriteByteToByteBuff(temp_word, pBYTE_Buffer, offset);

        /* Fill the frame data Fields*/
        index.setValue(0);
        while (index.getValue() < FF_BLECOMMPAYLOAD_SIZE.getValue())
        {
            temp_word.setValue(vBYTE_FF_BleCommPayload[(int)index.getValue()].getValue());
            BCP_PCKT.BCP_PCKT_WriteByteToByteBuff(temp_word, pBYTE_Buffer, offset);
            index.setValue(index.getValue() + 1);
        }

        /* Saves the returning index (Offset of message) */
        pUINT32_BufferIndex.setValue(offset.getValue());

        // Serialize logs only once the whole frame is written and the index is updated;
        // Deserialize never logs.
        logPacket();
    }

    public void logPacket() {

        // The string is built before the level check, so it is produced even when BCP logging is
        // disabled.
        final String debugMessage = this.toString();

        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.BCP)){
            BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.BCP, debugMessage);
        }
    }

    @Override
    public String toString() {
        return AppHelpers.newStringBuilderFromString("BCP_MSG_START_FRAME {")
                .append("ENUM_PacketID=").append(ENUM_PacketID.toString())
                .append(", FrameID=").append(BYTE_FrameID.getValue())
                .append(", FrameSize=").append(UINT16_FrameSize.getValue())
                .append(", FrameCrc=").append(WORD_FrameCrc.getValue())
                .append(", FramesNumber=").append(UINT16_FramesNumber.getValue())
                .append(", SessionID=").append(UINT8_SessionID.getValue())
                .append(", SyncMsgType=").append(UINT8_SyncMsgType.getValue())
                .append(", Payload=").append(FormatUtils.byteTToHex(vBYTE_FF_BleCommPayload))
                .append('}').toString();
    }
}
