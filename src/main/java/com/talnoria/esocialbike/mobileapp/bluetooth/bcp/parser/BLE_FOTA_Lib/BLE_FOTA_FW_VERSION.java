/*
 * Converts a firmware-version packet for up to eight entities between a byte array and public
 * fields. The constructor fills every array slot with a zeroed wrapper, so Deserialize can update
 * each slot in place with setValue. Serialize writes the same fields back in the same order. Both
 * methods pass one UINT32_T offset through every BLE_FOTA_PCKT helper call, so the order of those
 * calls alone fixes the wire layout: packet type, entity count, updating flag, then each
 * per-entity field for all entities in turn, not entity by entity.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BOOL_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public class BLE_FOTA_FW_VERSION {

    /**
     * The per-entity arrays run from index 0 to MAX_ENTITIES - 1. Only the first
     * UINT8_EntityNumber slots are read or written, and Deserialize leaves slots past that count
     * holding their earlier values.
     */
    public TYPE_BLE_FOTA.ESB_BLE_FOTA_ITEM_TE[] vENUM_UpdItemType;
    public UINT16_T[] vUINT16_PartNumber;
    /**
     * One row per entity, each row holding VERSION_LENGTH single-byte elements.
     */
    public BYTE_T[][] vvBYTE_Version;
    public BYTE_T[][] vvBYTE_VersionAvailable;
    /**
     * Count of valid entity slots; Deserialize accepts 0 to 8 inclusive.
     */
    public UINT8_T UINT8_EntityNumber;
    /**
     * Holds 1 for any nonzero byte received and 0 otherwise.
     */
    public BOOL_T BOOL_IsUpdating;

    private static UINT32_T MAX_ENTITIES = new UINT32_T(8);
    private static UINT32_T VERSION_LENGTH = new UINT32_T(4);
    private static UINT32_T VERSION_AVAILABLE_LENGTH = new UINT32_T(4);
    /**
     * Largest packet length, with all eight entities: 3 header bytes + 8 type bytes + 8 × 2
     * part-number bytes + 8 × 4 version bytes + 8 × 4 available-version bytes = 91.
     */
    public static final UINT32_T UINT32_BLE_FOTA_FW_VERSION_SIZE = new UINT32_T(91);

    /**
     * Every wrapper is created here because Deserialize and Serialize call getValue and setValue
     * on array elements directly. The enum slots default to IOT_SOFT.
     */
    public BLE_FOTA_FW_VERSION(){
        vENUM_UpdItemType = new TYPE_BLE_FOTA.ESB_BLE_FOTA_ITEM_TE[(int) MAX_ENTITIES.getValue()];
        vUINT16_PartNumber = new UINT16_T[(int) MAX_ENTITIES.getValue()];
        vvBYTE_Version = new BYTE_T[(int) MAX_ENTITIES.getValue()][(int) VERSION_LENGTH.getValue()];
        vvBYTE_VersionAvailable = new BYTE_T[(int) MAX_ENTITIES.getValue()][(int) VERSION_AVAILABLE_LENGTH.getValue()];

        UINT8_EntityNumber = new UINT8_T((short) 0);
        BOOL_IsUpdating = new BOOL_T((short) 0);

        int i;
        for (i = 0; i < MAX_ENTITIES.getValue(); i++)
            vENUM_UpdItemType[i] = TYPE_BLE_FOTA.ESB_BLE_FOTA_ITEM_TE.ESB_BLE_FOTA_ITEM_IOT_SOFT;
        for (i = 0; i < MAX_ENTITIES.getValue(); i++)
            vUINT16_PartNumber[i] = new UINT16_T(0);
        for (i = 0; i < MAX_ENTITIES.getValue(); i++)
            for (int j = 0; j < VERSION_LENGTH.getValue(); j++)
                vvBYTE_Version[i][j] = new BYTE_T((short) 0);
        for (i = 0; i < MAX_ENTITIES.getValue(); i++)
            for (int j = 0; j < VERSION_AVAILABLE_LENGTH.getValue(); j++)
                vvBYTE_VersionAvailable[i][j] = new BYTE_T((short) 0);
    }

    /**
     * Parses Buffer from index 0 into the fields, overwriting only the first UINT8_EntityNumber
     * entries of each array. Example: with an entity count of 2 the reads consume 3 + 2 + 2×2 +
     * 2×4 + 2×4 = 25 bytes.
     */
    public void Deserialize(byte[] Buffer) throws EXCEPTION_BLE_FOTA{
        UINT32_T i = new UINT32_T(0), j = new UINT32_T(0), k = new UINT32_T(0), offset;
        TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE ENUM_PacketType;
        BYTE_T b = new BYTE_T((short) 0);
        WORD_T w = new WORD_T(0);

        offset = new UINT32_T(0);

        // The first byte must map to the BLE_FOTA_FW_VERSION packet type; any other type throws
        // before a field is changed.
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(Buffer, offset, b);
        ENUM_PacketType = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.valueOf(b.getValue());
        if ( ENUM_PacketType != TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.BLE_FOTA_FW_VERSION ) {
            throw new EXCEPTION_BLE_FOTA("Id del pacchetto non valido: " + ENUM_PacketType.getValue());
        }

        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(Buffer, offset, b);
        UINT8_EntityNumber.setValue(b.getValue());
        // The count goes through two checks: the shared CheckEntityNumber helper, and the local
        // bound against MAX_ENTITIES that keeps every later index inside the arrays. A count of
        // exactly 8 passes. UINT8_EntityNumber already holds the new count if either check throws.
        BLE_FOTA_CHK_VAR.CheckEntityNumber(UINT8_EntityNumber);
        if (UINT8_EntityNumber.getValue() < 0 || UINT8_EntityNumber.getValue() > MAX_ENTITIES.getValue()) {
            throw new EXCEPTION_BLE_FOTA("Numero di entita' non valido: " + UINT8_EntityNumber.getValue());
        }
        // The flag is normalised, so any nonzero byte becomes 1.
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(Buffer, offset, b);
        BOOL_IsUpdating.setValue(( b.getValue() != 0 ) ? (short) 1 : 0);

        // Type bytes for all entities come first, then all part numbers, then all versions, then
        // all available versions. Reordering these loops changes the wire format.
        for (i.setValue(0); i.getValue() < UINT8_EntityNumber.getValue(); i.setValue(i.getValue() + 1)) {
            BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(Buffer, offset, b);
            vENUM_UpdItemType[(int) i.getValue()] = TYPE_BLE_FOTA.ESB_BLE_FOTA_ITEM_TE.valueOf(b.getValue());
        }

        // Each part number takes two bytes, read through the LE word helper.
        for (i.setValue(0); i.getValue() < UINT8_EntityNumber.getValue(); i.setValue(i.getValue() + 1)) {
            BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadWordFromByteBuffLE(Buffer, offset, w);
            vUINT16_PartNumber[(int) i.getValue()].setValue(w.getValue());
        }

        for (j.setValue(0); j.getValue() < UINT8_EntityNumber.getValue(); j.setValue(j.getValue() + 1)) {
            for (k.setValue(0); k.getValue() < VERSION_LENGTH.getValue(); k.setValue(k.getValue() + 1)) {
                // Each version element takes a single byte on the wire.
                BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(Buffer, offset, b);
                vvBYTE_Version[(int) j.getValue()][(int) k.getValue()].setValue(b.getValue());
            }
        }

        // Uses the same layout as the version rows and fills the available-version rows.
        for (j.setValue(0); j.getValue() < UINT8_EntityNumber.getValue(); j.setValue(j.getValue() + 1)) {
            for (k.setValue(0); k.getValue() < VERSION_AVAILABLE_LENGTH.getValue(); k.setValue(k.getValue() + 1)) {
                BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(Buffer, offset, b);
                vvBYTE_VersionAvailable[(int) j.getValue()][(int) k.getValue()].setValue(b.getValue());
            }
        }
    }

    /**
     * Writes the packet into Buffer from the current field values, in the same field order that
     * Deserialize reads. Size is passed to AppHelpers to create the offset. On return Size holds
     * the offset after the last byte written, for example 25 for two entities when writing starts
     * at 0.
     */
    public void Serialize(byte[] Buffer, UINT32_T Size) throws EXCEPTION_BLE_FOTA{
        UINT32_T offset;
        UINT32_T i = new UINT32_T(0), j = new UINT32_T(0), k = new UINT32_T(0);
        TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE ENUM_PacketType;
        BYTE_T b = new BYTE_T((short) 0);
        WORD_T w = new WORD_T(0);

        offset = AppHelpers.createUint32WithValue(0, Size, 0);

        // Only the shared helper checks the entity count here, and it runs before the first byte
        // is written.
        BLE_FOTA_CHK_VAR.CheckEntityNumber(UINT8_EntityNumber);

        ENUM_PacketType = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.BLE_FOTA_FW_VERSION;
        b.setValue((short) ENUM_PacketType.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(b, Buffer, offset);

        b.setValue(UINT8_EntityNumber.getValue());
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(b, Buffer, offset);

        // The flag is written as its low byte, so a flag set through Deserialize goes out as 0 or
        // 1.
        b.setValue((short) (BOOL_IsUpdating.getValue() & 0xFF));
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(b, Buffer, offset);

        // The loops mirror Deserialize exactly: types, part numbers, versions, available versions.
        for (i.setValue(0); i.getValue() < UINT8_EntityNumber.getValue(); i.setValue(i.getValue() + 1)) {
            b.setValue((short) vENUM_UpdItemType[(int) i.getValue()].getValue());
            BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(b, Buffer, offset);
        }

        for (i.setValue(0); i.getValue() < UINT8_EntityNumber.getValue(); i.setValue(i.getValue() + 1)) {
            w.setValue(vUINT16_PartNumber[(int) i.getValue()].getValue());
            BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteWordToByteBuffLE(w, Buffer, offset);
        }

        for (j.setValue(0); j.getValue() < UINT8_EntityNumber.getValue(); j.setValue(j.getValue() + 1)) {
            for (k.setValue(0); k.getValue() < VERSION_LENGTH.getValue(); k.setValue(k.getValue() + 1)) {
                b.setValue(vvBYTE_Version[(int) j.getValue()][(int) k.getValue()].getValue());
                BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(b, Buffer, offset);
            }
        }

        for (j.setValue(0); j.getValue() < UINT8_EntityNumber.getValue(); j.setValue(j.getValue() + 1)) {
            for (k.setValue(0); k.getValue() < VERSION_AVAILABLE_LENGTH.getValue(); k.setValue(k.getValue() + 1)) {
                b.setValue(vvBYTE_VersionAvailable[(int) j.getValue()][(int) k.getValue()].getValue());
                BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(b, Buffer, offset);
            }
        }

        // Gives the caller the final offset as the packet length.
        Size.setValue(offset.getValue());
    }
}
