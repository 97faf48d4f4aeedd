/*
 * Decodes and encodes a fixed 15-byte battery event packet: a packet-id byte, a 16-bit cycle
 * count, and then 12 status-register bytes. Serialize and Deserialize handle the fields in that
 * order, and both process all 12 registers every time. The constructor fills the register array so
 * Deserialize can update its entries in place.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public class ESB_BLE_APP_BMS_EVENTS {
    private static UINT32_T statusRegisterCount = new UINT32_T(12L);
    /**
     * Wire length: 1 id + 2 cycle-count bytes + 12 register bytes = 15.
     */
    public static final UINT32_T UINT32_ESB_BLE_APP_BMS_EVENTS_SIZE = new UINT32_T(15L);

    /**
     * One BYTE_T per register, indexed 0 to 11 in wire order.
     */
    public BYTE_T vBYTE_BmsStatusRegister[] = new BYTE_T[(int) statusRegisterCount.getValue()]; // Stato BMS
    public UINT16_T UINT16_CycleCount = new UINT16_T(0); // Cycle Count

    /*
     * serialize
     */
    public void Serialize(byte[] ReturnBuffer, UINT32_T Size) throws EXCEPTION_BLE_ESB {
        byte[] Buff = ReturnBuffer;
        BYTE_T ENUM_BLEAppPacketID = new BYTE_T((short) 0);
        WORD_T Word = new WORD_T(0);
        UINT32_T Index = new UINT32_T(0L);
        UINT32_T Offset = AppHelpers.createUint32WithValue(0L, Size, 0L); //forzatura che mi porta l'offset all'inizio

        // Type packet
        ENUM_BLEAppPacketID.setValue((short) (TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_BMS_EVENTS.getValue()));
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(ENUM_BLEAppPacketID, Buff, Offset);
        // Cycle Count
        Word.setValue(UINT16_CycleCount.getValue());
        // The cycle count comes before the registers, so register i sits at byte 3 + i from the
        // id; register 11 is at byte 14.
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(Word, Buff, Offset);

        /*-SCRITTURA  DATI  STATO BMS-*/
        for (Index.setValue(0L); Index.getValue() < statusRegisterCount.getValue(); Index.setValue(Index.getValue() + 1L)) {
            ENUM_BLEAppPacketID.setValue(vBYTE_BmsStatusRegister[(int) Index.getValue()].getValue());
            BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(ENUM_BLEAppPacketID, Buff, Offset);
        }

        // A full write leaves Size at 15.
        Size.setValue(Offset.getValue());
    }

    public ESB_BLE_APP_BMS_EVENTS() {
        for (int i = 0; i < statusRegisterCount.getValue(); i++) {
            // Filled here so the decode loop can call setValue on each entry.
            vBYTE_BmsStatusRegister[i] = new BYTE_T((short) 0);
        }
    }

    public void Deserialize(byte[] b) throws EXCEPTION_BLE_ESB {
        byte[] Buff = b;
        BYTE_T ENUM_BLEAppPacketID = new BYTE_T((short) 0);
        WORD_T Word = new WORD_T(0);

        UINT32_T Index = new UINT32_T(0L);

        // The packet id is the value this call leaves in ENUM_BLEAppPacketID, and the returned
        // Offset is where the payload reads start.
        UINT32_T Offset = AppHelpers.readUint32FromBuffer(0L, Buff, ENUM_BLEAppPacketID);

        // Id packet
        TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE APP_PACKET_ID =
                TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(ENUM_BLEAppPacketID.getValue());

        if (APP_PACKET_ID != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_BMS_EVENTS) {
            throw new EXCEPTION_BLE_ESB(AppHelpers.appendPacketValue(APP_PACKET_ID,
                    AppHelpers.newStringBuilderFromString("Id del pacchetto non valido: ")));
        }

        //CycleCount
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(Buff, Offset, Word);
        UINT16_CycleCount.setValue(Word.getValue());

        //Bms Status Register
        for (Index.setValue(0L); Index.getValue() < statusRegisterCount.getValue(); Index.setValue(Index.getValue() + 1L)) {
            // After the id check, ENUM_BLEAppPacketID is reused as scratch space for each register
            // byte.
            BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(Buff, Offset, ENUM_BLEAppPacketID);
            vBYTE_BmsStatusRegister[(int) Index.getValue()].setValue(ENUM_BLEAppPacketID.getValue());
        }
    }
}
