/*
 * Encodes and decodes a 3-byte FOTA status packet: a packet id byte that must be
 * ESB_BLE_FOTA_STATUS, then one byte for the FOTA type and one for the result. Deserialize throws
 * EXCEPTION_BLE_FOTA on a wrong packet id before touching the fields, then decodes both enums and
 * checks them. Serialize checks both enums first and writes the fixed packet id itself. Byte
 * access goes through the BLE_FOTA_PCKT helpers, not the BCP ones.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.BLE_FOTA_CHK_VAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.BLE_FOTA_PCKT;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.EXCEPTION_BLE_FOTA;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.TYPE_BLE_FOTA;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

public class ESB_BLE_FOTA_STATUS {
    public static final UINT32_T UINT32_ESB_BLE_FOTA_STATUS_SIZE = new UINT32_T(3L);
    /**
     * Both enums start INVALID, so a fresh instance reaches the BLE_FOTA_CHK_VAR checks in
     * Serialize with INVALID values.
     */
    public TYPE_BLE_FOTA.ESB_BLE_FOTA_TYPE_TE ENUM_FotaType = TYPE_BLE_FOTA.ESB_BLE_FOTA_TYPE_TE.ESB_BLE_FOTA_TYPE_INVALID;
    public TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE ENUM_OtaResult = TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE.ESB_BLE_FOTA_RES_INVALID;

    public ESB_BLE_FOTA_STATUS() {
    }

    public void Deserialize(byte[] aBYTE_BleCommBuff) throws EXCEPTION_BLE_FOTA {
        BYTE_T TmpByte = new BYTE_T((short) 0);
        UINT32_T ByteBuffIdx = new UINT32_T(0L);
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(aBYTE_BleCommBuff, ByteBuffIdx, TmpByte);
        TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE PacketId = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.valueOf(TmpByte.getValue());
        // On a mismatch both fields keep their earlier values, and the exception text includes the
        // numeric id that was read.
        if(PacketId != TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.ESB_BLE_FOTA_STATUS) {
            StringBuilder exc = AppHelpers.newStringBuilderFromString("Id del pacchetto non valido: ");
            exc.append(PacketId.getValue());
            throw new EXCEPTION_BLE_FOTA(exc.toString());
        } else {
            // Both enum bytes are read before either check runs, and the FOTA type is checked
            // before the result. If a check throws, the fields already hold the decoded values.
            BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(aBYTE_BleCommBuff, ByteBuffIdx, TmpByte);
            this.ENUM_FotaType = TYPE_BLE_FOTA.ESB_BLE_FOTA_TYPE_TE.valueOf(TmpByte.getValue());
            BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(aBYTE_BleCommBuff, ByteBuffIdx, TmpByte);
            this.ENUM_OtaResult = TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE.valueOf(TmpByte.getValue());
            BLE_FOTA_CHK_VAR.CheckFotaType(this.ENUM_FotaType);
            BLE_FOTA_CHK_VAR.CheckOtaResult(this.ENUM_OtaResult);
        }
    }

    public void Serialize(byte[] aBYTE_BleCommBuff, UINT32_T aUINT32_PayloadLength) throws EXCEPTION_BLE_FOTA {
        BYTE_T TmpByte = new BYTE_T((short) 0);
        UINT32_T ByteBuffIdx = AppHelpers.createUint32WithValue(0L, aUINT32_PayloadLength, 0L);
        // The checks run before the first write, so rejected enums leave the buffer unwritten.
        BLE_FOTA_CHK_VAR.CheckFotaType(this.ENUM_FotaType);
        BLE_FOTA_CHK_VAR.CheckOtaResult(this.ENUM_OtaResult);
        // The packet id comes from the constant, not from a field, so the first byte written
        // always marks a status packet.
        TmpByte.setValue((short)TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.ESB_BLE_FOTA_STATUS.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(TmpByte, aBYTE_BleCommBuff, ByteBuffIdx);
        TmpByte.setValue((short)this.ENUM_FotaType.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(TmpByte, aBYTE_BleCommBuff, ByteBuffIdx);
        TmpByte.setValue((short)this.ENUM_OtaResult.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(TmpByte, aBYTE_BleCommBuff, ByteBuffIdx);
        // Unlike the BCP frames, this class does no logging after it serializes.
        aUINT32_PayloadLength.setValue(ByteBuffIdx.getValue());
    }
}
