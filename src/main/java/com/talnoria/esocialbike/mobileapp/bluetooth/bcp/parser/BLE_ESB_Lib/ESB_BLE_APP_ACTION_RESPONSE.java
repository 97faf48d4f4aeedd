/*
 * Decodes and encodes a two-byte action-response packet: a packet-id byte followed by one byte
 * holding the response enum. Deserialize checks the id and then fills ENUM_ActionResponse.
 * Serialize validates ENUM_ActionResponse, writes both bytes and reports their count through Size.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

public class ESB_BLE_APP_ACTION_RESPONSE {
    /**
     * Wire length: 1 id byte + 1 response byte = 2.
     */
    public static final UINT32_T UINT32_ESB_BLE_APP_ACTION_RESPONSE_SIZE = new UINT32_T(2L);

    public TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE ENUM_ActionResponse = TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE.ESB_BLE_ACTION_RESPONSE_INVALID;

    public void Deserialize(byte[] Buffer) throws EXCEPTION_BLE_ESB {
        byte[] Buff = Buffer;
        BYTE_T ENUM_BLEAppPacketID = new BYTE_T((short) 0);
        TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE APP_PACKET_ID;

        // The packet id is taken from the value this call leaves in ENUM_BLEAppPacketID, and the
        // returned Offset is where the next read continues.
        UINT32_T Offset = AppHelpers.readUint32FromBuffer(0L, Buff, ENUM_BLEAppPacketID);

        APP_PACKET_ID = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(ENUM_BLEAppPacketID.getValue());

        if (APP_PACKET_ID != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_ACTION_RESPONSE) {
            throw new EXCEPTION_BLE_ESB(AppHelpers.appendPacketValue(APP_PACKET_ID,
                    AppHelpers.newStringBuilderFromString("Id del pacchetto non valido: ")));
        }

        // ActionResponse
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(Buff, Offset, ENUM_BLEAppPacketID);
        // ENUM_BLEAppPacketID now holds the response byte read right after the id, not the id; the
        // holder is reused as scratch space.
        ENUM_ActionResponse = TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE.valueOf(ENUM_BLEAppPacketID.getValue());
        BLE_ESB_CHK_VAR.CheckActionResponse(ENUM_ActionResponse);
    }

    public void Serialize(byte[] Buffer, UINT32_T Size) throws EXCEPTION_BLE_ESB {
        byte[] Buff = Buffer;
        BYTE_T ENUM_BLEAppPacketID = new BYTE_T((short) 0);
        UINT32_T Offset = AppHelpers.createUint32WithValue(0L, Size, 0L); //forzatura che mi porta l'offset all'inizio

        // ActionResponse
        BLE_ESB_CHK_VAR.CheckActionResponse(ENUM_ActionResponse);
        // The check runs before anything is written, so if it throws, the buffer is left as it
        // was.
        ENUM_BLEAppPacketID.setValue((short) TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_ACTION_RESPONSE.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(ENUM_BLEAppPacketID, Buff, Offset);
        ENUM_BLEAppPacketID.setValue((short) ENUM_ActionResponse.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(ENUM_BLEAppPacketID, Buff, Offset);

        Size.setValue(Offset.getValue());
    }
}
