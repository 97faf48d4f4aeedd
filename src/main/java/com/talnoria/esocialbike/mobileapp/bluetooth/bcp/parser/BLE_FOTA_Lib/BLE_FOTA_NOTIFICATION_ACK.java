/*
 * Converts a five-byte packet between a byte array and three fields: a session id, a part number
 * and a transfer-authorisation enum. The wire order is type byte, session id, two-byte part
 * number, then the authorisation byte. Both directions validate the enum with
 * BLE_FOTA_CHK_VAR.CheckTransferAuth: Deserialize after reading all fields, Serialize before
 * writing anything.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public class BLE_FOTA_NOTIFICATION_ACK {
    public UINT8_T UINT8_SessionId;
    public UINT16_T UINT16_PartNumber;
    public TYPE_BLE_FOTA.ESB_BLE_FOTA_TRANSF_AUTH_TE ENUM_TransferAuth;

    /**
     * 1 type + 1 session id + 2 part number + 1 authorisation = 5 bytes.
     */
    public static final UINT32_T UINT32_BLE_FOTA_NOTIFICATION_ACK_SIZE = new UINT32_T(5);

    /**
     * Starts with the INVALID authorisation value. Serialize passes that value to
     * CheckTransferAuth unless a caller sets ENUM_TransferAuth first.
     */
    public BLE_FOTA_NOTIFICATION_ACK(){
        UINT8_SessionId = new UINT8_T((short) 0);
        UINT16_PartNumber = new UINT16_T(0);
        ENUM_TransferAuth = TYPE_BLE_FOTA.ESB_BLE_FOTA_TRANSF_AUTH_TE.ESB_BLE_FOTA_TRANSF_AUTH_INVALID;
    }

    /**
     * Reads from index 0; a wrong type byte throws before any field changes.
     */
    public void Deserialize(byte[] Buffer) throws EXCEPTION_BLE_FOTA{
        UINT32_T offset;
        TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE ENUM_PacketType;
        BYTE_T b = new BYTE_T((short) 0);
        WORD_T w = new WORD_T(0);

        offset = new UINT32_T(0);

        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(Buffer, offset, b);
        ENUM_PacketType = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.valueOf(b.getValue());
        if (ENUM_PacketType != TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.BLE_FOTA_NOTIFICATION_ACK){
            throw new EXCEPTION_BLE_FOTA("Id del pacchetto non valido: " + ENUM_PacketType.getValue());
        }

        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(Buffer, offset, b);
        UINT8_SessionId.setValue(b.getValue());

        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadWordFromByteBuffLE(Buffer, offset, w);
        UINT16_PartNumber.setValue(w.getValue());

        // The authorisation byte is mapped with valueOf and only checked afterwards. Session id
        // and part number are therefore already updated if the check rejects the value.
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(Buffer, offset, b);
        ENUM_TransferAuth = TYPE_BLE_FOTA.ESB_BLE_FOTA_TRANSF_AUTH_TE.valueOf(b.getValue());

        BLE_FOTA_CHK_VAR.CheckTransferAuth(ENUM_TransferAuth);
    }

    /**
     * Size is passed to AppHelpers to create the offset. On return it holds the offset after the
     * fifth byte.
     */
    public void Serialize(byte[] Buffer, UINT32_T Size) throws EXCEPTION_BLE_FOTA{
        UINT32_T offset;
        TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE ENUM_PacketType;
        BYTE_T b = new BYTE_T((short) 0);
        WORD_T w = new WORD_T(0);

        offset = AppHelpers.createUint32WithValue(0, Size, 0);

        // The check runs before the first write, so if it throws for a rejected value, Buffer is
        // left unchanged.
        BLE_FOTA_CHK_VAR.CheckTransferAuth(ENUM_TransferAuth);

        ENUM_PacketType = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.BLE_FOTA_NOTIFICATION_ACK;
        b.setValue((short) ENUM_PacketType.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(b, Buffer, offset);

        b.setValue(UINT8_SessionId.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(b, Buffer, offset);

        w.setValue(UINT16_PartNumber.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteWordToByteBuffLE(w, Buffer, offset);

        // The enum's numeric value is written as a single byte.
        b.setValue((short) ENUM_TransferAuth.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(b, Buffer, offset);

        Size.setValue(offset.getValue());
    }
}
