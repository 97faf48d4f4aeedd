/*
 * Converts a fixed-length packet between a byte array and fields holding a session id, a part
 * number, a four-byte version, a file size, a file CRC and a ChunkNbr value. Deserialize checks
 * the leading packet-type byte and then reads every field. Serialize writes the type byte followed
 * by the same fields in the same order. Both pass one offset through the BLE_FOTA_PCKT helpers,
 * and neither direction range-checks any field value.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public class BLE_FOTA_NOTIFICATION {
    public BYTE_T[] vBYTE_Version;
    public UINT8_T UINT8_SessionId;
    public UINT16_T UINT16_PartNumber;
    public UINT32_T UINT32_FileSize;
    public UINT32_T UINT32_FileCRC;
    public UINT16_T UINT16_ChunkNbr;

    private static UINT32_T VERSION_LENGTH = new UINT32_T(4);
    /**
     * Packet length: 1 type + 1 session id + 2 part number + 4 version + 4 file size + 4 CRC + 2
     * ChunkNbr = 18 bytes.
     */
    public static final UINT32_T UINT32_BLE_FOTA_NOTIFICATION_SIZE = new UINT32_T(18);

    /**
     * Each version slot gets a zeroed wrapper so that Deserialize can call setValue on it
     * directly.
     */
    public BLE_FOTA_NOTIFICATION(){
        vBYTE_Version = new BYTE_T[(int) VERSION_LENGTH.getValue()];

        UINT8_SessionId = new UINT8_T((short) 0);
        UINT16_PartNumber = new UINT16_T(0);
        UINT32_FileSize = new UINT32_T(0);
        UINT32_FileCRC = new UINT32_T(0);
        UINT16_ChunkNbr = new UINT16_T(0);

        for (int i = 0; i < VERSION_LENGTH.getValue(); i++)
            vBYTE_Version[i] = new BYTE_T((short) 0);
    }

    /**
     * Reads from index 0 in a fixed layout and consumes the 18 bytes counted in
     * UINT32_BLE_FOTA_NOTIFICATION_SIZE.
     */
    public void Deserialize(byte[] Buffer) throws EXCEPTION_BLE_FOTA{
        UINT32_T i = new UINT32_T(0), offset;
        TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE ENUM_PacketType;
        BYTE_T b = new BYTE_T((short) 0);
        WORD_T w = new WORD_T(0);
        DWORD_T dw = new DWORD_T(0);

        offset = new UINT32_T(0);

        // A type byte other than BLE_FOTA_NOTIFICATION throws before any field is changed.
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(Buffer, offset, b);
        ENUM_PacketType = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.valueOf(b.getValue());
        if (ENUM_PacketType != TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.BLE_FOTA_NOTIFICATION){
            throw new EXCEPTION_BLE_FOTA("Id del pacchetto non valido: " + ENUM_PacketType.getValue());
        }

        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(Buffer, offset, b);
        UINT8_SessionId.setValue(b.getValue());

        // The part number comes next, then the four version bytes, then the two double-word
        // fields, each multi-byte value read through an LE helper.
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadWordFromByteBuffLE(Buffer,offset, w);
        UINT16_PartNumber.setValue(w.getValue());

        for(i.setValue(0); i.getValue() < VERSION_LENGTH.getValue(); i.setValue(i.getValue() + 1)){
            BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(Buffer, offset, b);
            vBYTE_Version[(int) i.getValue()].setValue(b.getValue());
        }

        // File size comes before the CRC. Both are four-byte values, so swapping these two reads
        // would silently exchange them.
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadDWordFromByteBuffLE(Buffer,offset, dw);
        UINT32_FileSize.setValue(dw.getValue());

        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadDWordFromByteBuffLE(Buffer,offset, dw);
        UINT32_FileCRC.setValue(dw.getValue());

        // ChunkNbr is the last field in the packet.
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadWordFromByteBuffLE(Buffer,offset, w);
        UINT16_ChunkNbr.setValue(w.getValue());
    }

    /**
     * Writes the packet from the current field values. Size is passed to AppHelpers to create the
     * starting offset, and on return it is replaced by the offset after the last write: 18 bytes
     * beyond a zero start.
     */
    public void Serialize(byte[] Buffer, UINT32_T Size) throws EXCEPTION_BLE_FOTA{
        UINT32_T i = new UINT32_T(0), offset;
        TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE ENUM_PacketType;
        BYTE_T b = new BYTE_T((short) 0);
        WORD_T w = new WORD_T(0);
        DWORD_T dw = new DWORD_T(0);

        offset = AppHelpers.createUint32WithValue(0, Size, 0);

        ENUM_PacketType = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.BLE_FOTA_NOTIFICATION;
        b.setValue((short) ENUM_PacketType.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(b, Buffer, offset);

        b.setValue(UINT8_SessionId.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(b, Buffer,offset);

        w.setValue(UINT16_PartNumber.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteWordToByteBuffLE(w, Buffer,offset);

        for(i.setValue(0); i.getValue() < VERSION_LENGTH.getValue(); i.setValue(i.getValue() + 1)) {
            b.setValue(vBYTE_Version[(int) i.getValue()].getValue());
            BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(b, Buffer, offset);
        }

        // Follows the same order as Deserialize: file size first, then CRC.
        dw.setValue(UINT32_FileSize.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteDWordToByteBuffLE(dw,Buffer, offset);

        dw.setValue(UINT32_FileCRC.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteDWordToByteBuffLE(dw,Buffer, offset);

        w.setValue(UINT16_ChunkNbr.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteWordToByteBuffLE(w, Buffer,offset);

        // The caller reads the packet length from Size.
        Size.setValue(offset.getValue());
    }
}
