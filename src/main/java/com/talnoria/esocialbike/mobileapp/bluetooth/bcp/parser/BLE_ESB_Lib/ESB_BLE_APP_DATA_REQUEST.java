/*
 * Encodes and decodes a two-byte request packet. The first byte is this packet type's id, and the
 * second is the id of the packet type being requested, kept as an enum value. Both directions pass
 * the requested id through CheckBleDataReqId. When Serialize completes, the reported length is
 * always 2.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

public class ESB_BLE_APP_DATA_REQUEST
{

    public static final UINT32_T                UINT32_ESB_BLE_APP_DATA_REQUEST_SIZE   =   new UINT32_T(2);

    public TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE   ENUM_BleDataReqId;

    public ESB_BLE_APP_DATA_REQUEST() {
        // Stays INVALID until a caller sets it or Deserialize decodes it.
        this.ENUM_BleDataReqId = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_PACKET_INVALID;
    }

    public void Deserialize(byte[] BUFF_PacketBuffer) throws EXCEPTION_BLE_ESB {

        BYTE_T      BYTE_PacketId       =   new BYTE_T((byte) 0);

        // The returned index drives the second read. BYTE_PacketId is checked as the id and then
        // reused for the requested id.
        UINT32_T    UINT32_PacketBufferIndex = AppHelpers.readUint32FromBuffer(0, BUFF_PacketBuffer, BYTE_PacketId);

        TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE  ENUM_PacketId = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(BYTE_PacketId.getValue());

        if (ENUM_PacketId != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_DATA_REQUEST){
            throw new EXCEPTION_BLE_ESB(AppHelpers.appendPacketValue(ENUM_PacketId, AppHelpers.newStringBuilderFromString("Id del pacchetto non valido: ")));
        }


        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(
                BUFF_PacketBuffer,
                UINT32_PacketBufferIndex,
                BYTE_PacketId);                         // O BYTE_PacketId E' ORA IL 2° BYTE DEL PACKET BUFFER


        // The field is assigned before the check, so if CheckBleDataReqId throws, the decoded
        // value is still left in the field.
        this.ENUM_BleDataReqId  =   TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(BYTE_PacketId.getValue());


        BLE_ESB_CHK_VAR.CheckBleDataReqId(
                this.ENUM_BleDataReqId
        );

    }

    public void Serialize(byte[] BUFF_PacketBuffer, UINT32_T UINT32_BufferLength) throws EXCEPTION_BLE_ESB {

        BYTE_T      BYTE_PacketId               =   new BYTE_T((short) 0);
        UINT32_T    UINT32_PacketBufferIndex    =   AppHelpers.createUint32WithValue(0, UINT32_BufferLength, 0);


        // The check runs before any byte is written, so a rejected id propagates as an exception
        // with no packet bytes written.
        BLE_ESB_CHK_VAR.CheckBleDataReqId(this.ENUM_BleDataReqId);


        BYTE_PacketId.setValue((short) (TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_DATA_REQUEST.getValue()));


        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(
                BYTE_PacketId,
                BUFF_PacketBuffer,
                UINT32_PacketBufferIndex);


        BYTE_PacketId.setValue((short)(this.ENUM_BleDataReqId.getValue()));


        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(
                BYTE_PacketId,
                BUFF_PacketBuffer,
                UINT32_PacketBufferIndex);


        // Two writes move the index from 0 to 2, and that becomes the reported length.
        UINT32_BufferLength.setValue(UINT32_PacketBufferIndex.getValue());


    }

}
