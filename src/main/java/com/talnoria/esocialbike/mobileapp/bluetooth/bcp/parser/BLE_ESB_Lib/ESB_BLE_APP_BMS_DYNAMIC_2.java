/*
 * Decodes and encodes a variable-length packet of battery cell voltages: a packet-id byte, a
 * cell-count byte, that many 16-bit voltages, and then one 16-bit maximum cell voltage. The cell
 * array holds 20 entries and is filled by the constructor, so Deserialize can set those entries in
 * place. Deserialize rejects a wrong id or a count above 20 before touching the array. Serialize
 * writes only the first BYTE_NumCells entries and reports the byte count through Size.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.ESBVAR_CHK_VAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.EXCEPTION_ESBVAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public class ESB_BLE_APP_BMS_DYNAMIC_2 {
    /**
     * Sets the size of vUINT16_CellVoltages and the highest cell count Deserialize accepts.
     */
    private static UINT32_T maxCellCount = new UINT32_T(20L);
    /**
     * Largest wire length: 1 id + 1 count + 20 × 2 voltage bytes + 2 max-voltage bytes = 44. Fewer
     * cells give less, for example 3 cells give 10.
     */
    public static final UINT32_T UINT32_ESB_BLE_APP_BMS_DYNAMIC_2_SIZE = new UINT32_T(44L);

    public UINT16_T vUINT16_CellVoltages[] = new UINT16_T[(int) maxCellCount.getValue()];    /* vettore con tensioni celle batteria */
    public BYTE_T BYTE_NumCells = new BYTE_T((short) 0);                                  /*numero di celle attive */
    public UINT16_T UINT16_MaxCellVoltage;

    /*
     * serialize
     */
    public void Serialize(byte[] ReturnBuffer, UINT32_T Size) throws EXCEPTION_BLE_ESB {
        byte[] Buff = ReturnBuffer;
        BYTE_T ENUM_BLEAppPacketID = new BYTE_T((short) 0);
        WORD_T Word = new WORD_T(0);
        UINT32_T Index = new UINT32_T(0L);
        UINT32_T Offset = AppHelpers.createUint32WithValue(0L, Size, 0L); //forzatura che mi porta l'offset all'inizio


        /*-CHECK  PARAMETRI  IN  INGRESSO-*/

        // Num celle valido
        try {
            // A failed check is only printed, and the write goes on with the same count.
            ESBVAR_CHK_VAR.CheckNumCells(BYTE_NumCells);
        } catch (EXCEPTION_ESBVAR e) {
            e.printStackTrace();
        }

        // Type packet
        ENUM_BLEAppPacketID.setValue((short) (TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_BMS_DYNAMIC_2.getValue()));
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(ENUM_BLEAppPacketID, Buff, Offset);
        // Numero celle valide
        ENUM_BLEAppPacketID.setValue(BYTE_NumCells.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(ENUM_BLEAppPacketID, Buff, Offset);

        /*-SCRITTURA  DATI  VOLTAGE CELLE-*/
        for (Index.setValue(0L); Index.getValue() < BYTE_NumCells.getValue(); Index.setValue(Index.getValue() + 1L)) {
            // Only entries 0 to NumCells-1 are sent, so the count byte written above tells the
            // reader how many words follow.
            Word.setValue(vUINT16_CellVoltages[(int) Index.getValue()].getValue());
            BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(Word, Buff, Offset);
        }

        // The maximum follows the list at byte 2 + 2 × NumCells from the id, for example byte 8
        // for 3 cells.
        Word.setValue(UINT16_MaxCellVoltage.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(Word, Buff, Offset);

        Size.setValue(Offset.getValue());
    }

    public ESB_BLE_APP_BMS_DYNAMIC_2() {
        for (int i = 0; i < maxCellCount.getValue(); i++) {
            // Every slot gets an object because Deserialize calls setValue on existing entries
            // instead of creating them.
            vUINT16_CellVoltages[i] = new UINT16_T(0);
        }

        UINT16_MaxCellVoltage = new UINT16_T(0);
    }

    public void Deserialize(byte[] b) throws EXCEPTION_BLE_ESB {
        byte[] Buff = b;
        BYTE_T ENUM_BLEAppPacketID = new BYTE_T((short) 0);
        WORD_T Word = new WORD_T(0);
        UINT32_T Index = new UINT32_T(0L);

        UINT32_T Offset = AppHelpers.readUint32FromBuffer(0L, Buff, ENUM_BLEAppPacketID);

        // Id packet
        TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE APP_PACKET_ID =
                TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(ENUM_BLEAppPacketID.getValue());

        if (APP_PACKET_ID != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_BMS_DYNAMIC_2) {
            throw new EXCEPTION_BLE_ESB(AppHelpers.appendPacketValue(APP_PACKET_ID,
                    AppHelpers.newStringBuilderFromString("Id del pacchetto non valido: ")));
        }

        //numero celle che forniscono dati
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(Buff, Offset, ENUM_BLEAppPacketID);
        BYTE_NumCells.setValue(ENUM_BLEAppPacketID.getValue());

        // Checking the count before the loop keeps Index inside the 20-slot array; a count of 21
        // throws before any voltage is read.
        if (BYTE_NumCells.getValue() < 0 || BYTE_NumCells.getValue() > maxCellCount.getValue()) {
            throw new EXCEPTION_BLE_ESB(AppHelpers.appendPacketValue(APP_PACKET_ID,
                    AppHelpers.newStringBuilderFromString("Numero celle non valido nel pacchetto: ")));
        }

        for (Index.setValue(0L); Index.getValue() < BYTE_NumCells.getValue(); Index.setValue(Index.getValue() + 1L)) {

            BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(Buff, Offset, Word);
            // Slots at or beyond the new count keep the values from an earlier decode.
            vUINT16_CellVoltages[(int) Index.getValue()].setValue(Word.getValue());

        }

        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(Buff, Offset, Word);
        UINT16_MaxCellVoltage.setValue(Word.getValue());
        try {
            // Runs after all reads; as in Serialize, a failure is only printed.
            ESBVAR_CHK_VAR.CheckNumCells(BYTE_NumCells);
        } catch (EXCEPTION_ESBVAR e) {
            e.printStackTrace();
        }

    }

}
