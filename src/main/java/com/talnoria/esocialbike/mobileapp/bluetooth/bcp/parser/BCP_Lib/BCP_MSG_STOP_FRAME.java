/*
 * Converts the 20-byte stop frame of a BCP message between its public fields and a byte array, and
 * logs each frame it serializes. The layout is one byte with packet ID and frame ID, followed by
 * 19 payload bytes. Deserialize always decodes from index 0. Serialize encodes from the caller's
 * index and writes back the index just past the frame. No field is passed to BCP_CHK_VAR in either
 * direction.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.BleDebuggerCsv;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_PCKT.BCP_PCKT.BCP_PCKT;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.EXCEPTION_BCP;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.TYPE_BCP;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

public class BCP_MSG_STOP_FRAME {

    /**
     * One ID byte plus these 19 payload bytes fill the 20-byte frame. This value sizes the array
     * and bounds both copy loops, which reread it on every pass.
     */
    private static UINT32_T BSF_BLECOMMPAYLOAD_SIZE = new UINT32_T(19);
    public static final UINT32_T UINT32_BCP_MSG_STOP_FRAME_SIZE = new UINT32_T(20); /*< Stopframe frame size */

    public BYTE_T[] vBYTE_BSF_BleCommPayload;
    public TYPE_BCP.BCP_MSG_ID_TE ENUM_PacketID;
    public BYTE_T BYTE_FrameID;

    public  BCP_MSG_STOP_FRAME() {
        vBYTE_BSF_BleCommPayload =  new BYTE_T[(int)BSF_BLECOMMPAYLOAD_SIZE.getValue()];
        ENUM_PacketID = TYPE_BCP.BCP_MSG_ID_TE.BCP_MSG_ID_INVALID;
        BYTE_FrameID = new BYTE_T((short) 0);

        // filling up the array with BYTE_T objects
        for (int i = 0; i < BSF_BLECOMMPAYLOAD_SIZE.getValue(); i++){
            // Each slot is preallocated because Deserialize writes into it with setValue, and a
            // null slot would fail.
            vBYTE_BSF_BleCommPayload[i] = new BYTE_T((short) 0);
        }
    }

    public void Deserialize(byte[] pBYTE_Buffer) throws EXCEPTION_BCP
    {
        BYTE_T temp_word =  new BYTE_T((short) 0);
        UINT32_T index = new UINT32_T(0);
        // Decoding starts at index 0 of the buffer, and offset is the cursor that the read helper
        // advances.
        UINT32_T offset = new UINT32_T(0);

        BCP_PCKT.BCP_PCKT_ReadByteFromByteBuff(pBYTE_Buffer, offset, temp_word);
        // Bits 7-6 give the packet ID and bits 5-0 the frame ID, so 0xC3 decodes to ID 3 and frame
        // 3.
        this.ENUM_PacketID = TYPE_BCP.BCP_MSG_ID_TE.valueOf((temp_word.getValue() >> 6) & 0x03);
        this.BYTE_FrameID.setValue((short) (temp_word.getValue() & 0x3F));

        /* Fill the frame data Fields*/
        index.setValue(0);

        while (index.getValue() < BSF_BLECOMMPAYLOAD_SIZE.getValue())
        {
            BCP_PCKT.BCP_PCKT_ReadByteFromByteBuff(pBYTE_Buffer, offset, temp_word);
            vBYTE_BSF_BleCommPayload[(int) index.getValue()].setValue(temp_word.getValue());
            index.setValue(index.getValue() + 1);
        }
    }

    public void Serialize(byte[] pBYTE_Buffer, UINT32_T pUINT32_BufferIndex) throws EXCEPTION_BCP
    {
        BYTE_T temp_word =  new BYTE_T((short) 0);
        UINT32_T index = new UINT32_T(0);
        // The caller's index is updated only at the end, so an exception partway through leaves it
        // unchanged.
        UINT32_T offset = AppHelpers.createUint32WithValue(0, pUINT32_BufferIndex, 0);   /* Saves the initial pUINT32_BufferIndex (message offset) */

        // The masks keep the two fields in separate bits, so XOR acts as OR. ID 3 and frame 3 give
        // 0xC0 ^ 0x03 = 0xC3, and frame IDs above 63 lose their high bits.
        temp_word.setValue((short) (
            (short) ((short) (this.ENUM_PacketID.getValue() & 0x3) << 6) ^
            (short) (this.BYTE_FrameID.getValue()  & 0x3F)
        ));

        BCP_PCKT.BCP_PCKT_WriteByteToByteBuff(temp_word, pBYTE_Buffer, offset);

        index.setValue(0);
        while (index.getValue() < BSF_BLECOMMPAYLOAD_SIZE.getValue()) {
            temp_word.setValue(this.vBYTE_BSF_BleCommPayload[(int) index.getValue()].getValue());
            BCP_PCKT.BCP_PCKT_WriteByteToByteBuff(temp_word, pBYTE_Buffer, offset);
            index.setValue(index.getValue() + 1);
        }

        /* Saves the returning index (Offset of message) */
        pUINT32_BufferIndex.setValue(offset.getValue());

        // Serialize logs only after the full frame is written; Deserialize does not log.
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
        return AppHelpers.newStringBuilderFromString("BCP_MSG_STOP_FRAME {")
                .append("ENUM_PacketID=").append(ENUM_PacketID.toString())
                .append(", FrameID=").append(BYTE_FrameID.getValue()).append(", Payload=").append(FormatUtils.byteTToHex(vBYTE_BSF_BleCommPayload))
                .append('}').toString();
    }
}
