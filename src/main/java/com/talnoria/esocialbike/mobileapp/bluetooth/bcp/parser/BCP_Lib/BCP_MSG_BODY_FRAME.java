/*
 * Models a BCP body frame: one header byte packing a 2-bit packet id and a 6-bit frame id, then 19
 * payload bytes. Deserialize reads the buffer from its start into the fields. Serialize writes the
 * fields through an index made by AppHelpers.createUint32WithValue, stores the index's final value
 * back into aUINT32_PayloadLength, and logs the frame. Every byte goes through the BCP_PCKT read
 * and write helpers, which take the running index object.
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

public class BCP_MSG_BODY_FRAME {
    /**
     * The 19 payload bytes plus the one header byte make up the 20 of
     * UINT32_BCP_MSG_BODY_FRAME_SIZE.
     */
    public static UINT32_T BSF_BLECOMMPAYLOAD_SIZE = new UINT32_T(19L);
    public static final UINT32_T UINT32_BCP_MSG_BODY_FRAME_SIZE = new UINT32_T(20L);
    /**
     * The constructor fills every slot, so both Deserialize and Serialize can call setValue and
     * getValue on any element without a null check.
     */
    public BYTE_T[] vBYTE_BSF_BleCommPayload = new BYTE_T[(int)BSF_BLECOMMPAYLOAD_SIZE.getValue()];
    public TYPE_BCP.BCP_MSG_ID_TE ENUM_PacketID;
    public BYTE_T BYTE_FrameID;

    public BCP_MSG_BODY_FRAME() {
        // A fresh frame starts with the INVALID packet id and frame id 0.
        this.ENUM_PacketID = TYPE_BCP.BCP_MSG_ID_TE.BCP_MSG_ID_INVALID;
        this.BYTE_FrameID = new BYTE_T((short)0);

        for(int i = 0; (long)i < BSF_BLECOMMPAYLOAD_SIZE.getValue(); ++i) {
            this.vBYTE_BSF_BleCommPayload[i] = new BYTE_T((short)0);
        }

    }

    public void Deserialize(byte[] aBYTE_BleCommBuff) throws EXCEPTION_BCP {
        BYTE_T TmpByte = new BYTE_T((short)0);
        UINT32_T TmpIdx = new UINT32_T(0L);
        UINT32_T ByteBuffIdx = new UINT32_T(0L);
        BCP_PCKT.BCP_PCKT_ReadByteFromByteBuff(aBYTE_BleCommBuff, ByteBuffIdx, TmpByte);
        // Worked example: header 0xC5 (197) gives packet id 197>>6&3 = 3 and frame id 197&63 = 5.
        this.ENUM_PacketID = TYPE_BCP.BCP_MSG_ID_TE.valueOf(TmpByte.getValue() >> 6 & 3);
        this.BYTE_FrameID.setValue((short)(TmpByte.getValue() & 63));

        // The same index object continues after the header, so payload byte i comes from the
        // buffer position right after the bytes read before it.
        for(TmpIdx.setValue(0L); TmpIdx.getValue() < BSF_BLECOMMPAYLOAD_SIZE.getValue(); TmpIdx.setValue(TmpIdx.getValue() + 1L)) {
            BCP_PCKT.BCP_PCKT_ReadByteFromByteBuff(aBYTE_BleCommBuff, ByteBuffIdx, TmpByte);
            this.vBYTE_BSF_BleCommPayload[(int)TmpIdx.getValue()].setValue(TmpByte.getValue());
        }

    }

    public void Serialize(byte[] aBYTE_BleCommBuff, UINT32_T aUINT32_PayloadLength) throws EXCEPTION_BCP {
        BYTE_T TmpByte = new BYTE_T((short)0);
        UINT32_T TmpIdx = new UINT32_T(0L);
        UINT32_T ByteBuffIdx = AppHelpers.createUint32WithValue(0L, aUINT32_PayloadLength, 0L);
        // packet id in the top 2 bits, frame id in the low 6 bits
        int headerByte = (this.ENUM_PacketID.getValue() & 3) << 6 ^ this.BYTE_FrameID.getValue() & 63;
        // Both parts are masked, so a frame id of 70 is written as 70&63 = 6. The XOR acts as OR
        // because the two parts take separate bits.
        TmpByte.setValue((short)headerByte);
        BCP_PCKT.BCP_PCKT_WriteByteToByteBuff(TmpByte, aBYTE_BleCommBuff, ByteBuffIdx);

        for(TmpIdx.setValue(0L); TmpIdx.getValue() < BSF_BLECOMMPAYLOAD_SIZE.getValue(); TmpIdx.setValue(TmpIdx.getValue() + 1L)) {
            TmpByte.setValue(this.vBYTE_BSF_BleCommPayload[(int)TmpIdx.getValue()].getValue());
            BCP_PCKT.BCP_PCKT_WriteByteToByteBuff(TmpByte, aBYTE_BleCommBuff, ByteBuffIdx);
        }

        // Reports where the index ended, which tells the caller how far the buffer was filled.
        aUINT32_PayloadLength.setValue(ByteBuffIdx.getValue());
        // Each successful Serialize logs the frame; Deserialize does not.
        this.logPacket();
    }

    public void logPacket() {
        String logString = this.toString();
        // The string is built even when BCP debug output is off.
        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.BCP)) {
            BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.BCP, logString);
        }

    }

    @Override
    public String toString() {
        StringBuilder sb = AppHelpers.newStringBuilderFromString("BCP_MSG_BODY_FRAME {ENUM_PacketID=");
        sb.append(this.ENUM_PacketID.toString()).append(", ");
        sb.append("FrameID=").append(this.BYTE_FrameID.getValue()).append(", ");
        sb.append("Payload= ").append(FormatUtils.byteTToHex(this.vBYTE_BSF_BleCommPayload)).append('}');
        return sb.toString();
    }
}
