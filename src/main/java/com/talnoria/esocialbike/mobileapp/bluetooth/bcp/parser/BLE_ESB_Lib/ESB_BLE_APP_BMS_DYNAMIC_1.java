/*
 * Decodes and encodes a fixed-layout battery status packet: a packet-id byte followed by thirteen
 * values in a fixed order, read and written with the LE word and double-word helpers. Deserialize
 * checks the id and then copies each value into the public fields. Serialize writes the id and the
 * same fields and reports the byte count through Size. Both methods pass one shared Offset to
 * every read or write, so they must keep identical field order and widths or every later field
 * shifts.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.INT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.INT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

public class ESB_BLE_APP_BMS_DYNAMIC_1 {
    /**
     * Wire length: 1 id byte + 3 one-byte fields + 7 two-byte fields + 3 four-byte fields = 1 + 3
     * + 14 + 12 = 30.
     */
    public static final UINT32_T UINT32_ESB_BLE_APP_BMS_DYNAMIC_1_SIZE = new UINT32_T(30L);

    public UINT16_T UINT16_PackVoltage = new UINT16_T(0);                                /* Tensione pack */
    /**
     * Carried as a 32-bit double word and turned into a signed int on read.
     */
    public INT32_T INT32_PackCurrent = new INT32_T(0);                                   /* Corrente pack */
    /**
     * Carried as a 16-bit word. The (short) cast on read makes it signed, so a word of 0xFFF6
     * (65526) becomes -10.
     */
    public INT16_T INT16_PackTemperature = new INT16_T((short) 0);                         /*Temperatura pack */
    public BYTE_T BYTE_RelativeSOC = new BYTE_T((short) 0);                               /* Relative StateOfCharge */
    public BYTE_T BYTE_AbsoluteSOC = new BYTE_T((short) 0);                               /* Absolute StateOfCharge */
    public BYTE_T BYTE_BatterySOH = new BYTE_T((short) 0);                                /* State Of Health della batteria */
    public UINT16_T UINT16_RemainingCapacity = new UINT16_T(0);                          /* Remaining Capacity */
    public UINT16_T UINT16_FullChargeCapacity = new UINT16_T(0);                         /* Full Charge Capacity */
    public UINT16_T UINT16_MaxPackVoltage = new UINT16_T(0);                             /* Massima tensione pack */
    public INT32_T INT32_MaxChargeCurrent = new INT32_T(0);                              /* Max Charge Current */
    public INT32_T INT32_MaxDischargeCurrent = new INT32_T(0);                           /* Max Discharge Current */
    public INT16_T INT16_MaxPackTemperature = new INT16_T((short) 0);                          /* Max temperatura pack */
    public UINT16_T UINT16_PssVoltage = new UINT16_T(0);                                 /* PSS Voltage */

    public void Deserialize(byte[] b) throws EXCEPTION_BLE_ESB {
        byte[] Buff = b;
        BYTE_T ENUM_BLEAppPacketID = new BYTE_T((short) 0);

        // The packet id is the value this call leaves in ENUM_BLEAppPacketID, and the returned
        // Offset is where the field reads start.
        UINT32_T Offset = AppHelpers.readUint32FromBuffer(0L, Buff, ENUM_BLEAppPacketID);

        // Id packet
        TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE APP_PACKET_ID =
                TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(ENUM_BLEAppPacketID.getValue());

        // Any other id is rejected before the payload is read, so the fields keep their earlier
        // values.
        if (APP_PACKET_ID != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_BMS_DYNAMIC_1) {
            throw new EXCEPTION_BLE_ESB(AppHelpers.appendPacketValue(APP_PACKET_ID,
                    AppHelpers.newStringBuilderFromString("Id del pacchetto non valido: ")));
        }

        // Scratch holders reused for every 16-bit and 32-bit field; each read overwrites them
        // before the value is copied out.
        WORD_T Word = new WORD_T(0);
        DWORD_T dWord = new DWORD_T(0L);

        //PackVoltage
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(Buff, Offset, Word);
        UINT16_PackVoltage.setValue(Word.getValue());

        //PackCurrent
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(Buff, Offset, dWord);
        // (int) keeps the low 32 bits of the double word, so 0xFFFFFFFF reads back as -1.
        INT32_PackCurrent.setValue((int) dWord.getValue());

        //PackTemperature
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(Buff, Offset, Word);
        INT16_PackTemperature.setValue(((short) Word.getValue()));

        //RelativeSOC
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(Buff, Offset, ENUM_BLEAppPacketID);
        // ENUM_BLEAppPacketID is reused to hold each one-byte field; the three byte fields sit at
        // bytes 9, 10 and 11 counted from the id.
        BYTE_RelativeSOC.setValue(ENUM_BLEAppPacketID.getValue());

        //AbsoluteSOC
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(Buff, Offset, ENUM_BLEAppPacketID);
        BYTE_AbsoluteSOC.setValue(ENUM_BLEAppPacketID.getValue());

        //BatterySOH
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(Buff, Offset, ENUM_BLEAppPacketID);
        BYTE_BatterySOH.setValue(ENUM_BLEAppPacketID.getValue());

        //RemainingCapacity
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(Buff, Offset, Word);
        // Starts at byte 12 from the id: 1 + 2 + 4 + 2 + 3.
        UINT16_RemainingCapacity.setValue(Word.getValue());

        //FullChargeCapacity
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(Buff, Offset, Word);
        UINT16_FullChargeCapacity.setValue(Word.getValue());

        //MaxPackVoltage
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(Buff, Offset, Word);
        UINT16_MaxPackVoltage.setValue(Word.getValue());

        //MaxChargeCurrent
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(Buff, Offset, dWord);
        // The two current limits are consecutive double words at bytes 18–21 and 22–25.
        INT32_MaxChargeCurrent.setValue((int) dWord.getValue());

        //MaxDischargeCurrent
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(Buff, Offset, dWord);
        INT32_MaxDischargeCurrent.setValue((int) dWord.getValue());

        //MaxPackTemperature
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(Buff, Offset, Word);
        INT16_MaxPackTemperature.setValue(((short) Word.getValue()));

        //PssVoltage
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(Buff, Offset, Word);
        // Last field, at bytes 28–29, so a full decode ends 30 bytes after the start of the id.
        UINT16_PssVoltage.setValue(Word.getValue());


    }

    public void Serialize(byte[] b, UINT32_T Size) throws EXCEPTION_BLE_ESB {
        byte[] Buff = b;
        BYTE_T ENUM_BLEAppPacketID = new BYTE_T((short) 0);

        // Size is both input and output: on return it holds the final Offset, the number of bytes
        // written.
        UINT32_T Offset = AppHelpers.createUint32WithValue(0L, Size, 0L); //forzatura che mi porta l'offset all'inizio

        // Id packet
        ENUM_BLEAppPacketID.setValue((short) (TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_BMS_DYNAMIC_1.getValue()));
        // No field is range-checked on this side; each value is written as it stands.
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(ENUM_BLEAppPacketID, Buff, Offset);

        WORD_T Word = new WORD_T(0);
        DWORD_T dWord = new DWORD_T(0L);

        //PackVoltage
        Word.setValue(UINT16_PackVoltage.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(Word, Buff, Offset);

        //PackCurrent
        dWord.setValue(INT32_PackCurrent.getValue());
        // Same position as on the read side, bytes 3–6. The signed current is passed as a double
        // word, and Deserialize casts it back with (int).
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(dWord, Buff, Offset);

        //PackTemperature
        Word.setValue(INT16_PackTemperature.getValue());
        // Sent as a 16-bit word; Deserialize restores the sign with a (short) cast.
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(Word, Buff, Offset);

        //RelativeSOC
        ENUM_BLEAppPacketID.setValue(BYTE_RelativeSOC.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(ENUM_BLEAppPacketID, Buff, Offset);

        //AbsoluteSOC
        ENUM_BLEAppPacketID.setValue(BYTE_AbsoluteSOC.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(ENUM_BLEAppPacketID, Buff, Offset);

        //BatterySOH
        ENUM_BLEAppPacketID.setValue(BYTE_BatterySOH.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(ENUM_BLEAppPacketID, Buff, Offset);

        //RemainingCapacity
        Word.setValue(UINT16_RemainingCapacity.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(Word, Buff, Offset);

        //FullChargeCapacity
        Word.setValue(UINT16_FullChargeCapacity.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(Word, Buff, Offset);

        //MaxPackVoltage
        Word.setValue(UINT16_MaxPackVoltage.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(Word, Buff, Offset);

        //MaxChargeCurrent
        dWord.setValue(INT32_MaxChargeCurrent.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(dWord, Buff, Offset);

        //MaxDischargeCurrent
        dWord.setValue(INT32_MaxDischargeCurrent.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(dWord, Buff, Offset);

        //MaxPackTemperature
        Word.setValue(INT16_MaxPackTemperature.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(Word, Buff, Offset);

        //PssVoltage
        Word.setValue(UINT16_PssVoltage.getValue());
        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(Word, Buff, Offset);

        // A complete write ends with Size at 30, equal to UINT32_ESB_BLE_APP_BMS_DYNAMIC_1_SIZE,
        // so the caller's buffer needs at least 30 bytes.
        Size.setValue(Offset.getValue());

    }
}
