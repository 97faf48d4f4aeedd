/*
 * Holds the static bike and display identity record and converts it to and from a fixed 49-byte
 * BLE packet. After the packet id byte come a 4-byte validity word and three zero-padded character
 * fields of 16, 16 and 12 bytes. Deserialize checks the id and then fills the fields in place in
 * that order. Serialize writes the id and the same order back through one advancing index and
 * reports the final index as the length. No field is validated in either direction.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.CHAR_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

public class ESB_BLE_APP_EXTRA_STATIC
{

    /**
     * The two serial-number widths and the firmware-version width size the arrays and bound every
     * copy loop. Any change must be matched in the size constant.
     */
    private static UINT32_T         bikeSerialNumberLength      =   new UINT32_T(16L);

    private static UINT32_T         displaySerialNumberLength   =   new UINT32_T(16L);

    private static UINT32_T         displayFwVersionLength      =   new UINT32_T(12L);

    /**
     * 1 id byte + 4 validity bytes + 16 + 16 + 12 text bytes = 49.
     */
    public  static final UINT32_T   UINT32_ESB_BLE_APP_EXTRA_STATIC_SIZE    =   new UINT32_T(49L);




    /**
     * Fixed-width text fields with no length byte. Every position, padding included, is sent and
     * received.
     */
    public      CHAR_T[]            vCHAR_BikeSerialNumber;
    public      CHAR_T[]            vCHAR_DisplaySerialNumber;
    public      CHAR_T[]            vCHAR_DisplayFWVersion;
    /**
     * Carried as the 4-byte word right after the packet id and not interpreted here.
     */
    public      UINT32_T            UINT32_ExtraDataValidity;

    /**
     * Fills every array slot with a zero CHAR_T. Both Deserialize and Serialize call methods on
     * each element and would fail on a null slot.
     */
    public ESB_BLE_APP_EXTRA_STATIC() {
        
        this.vCHAR_BikeSerialNumber     =   new CHAR_T[(int)bikeSerialNumberLength.getValue()];

        this.vCHAR_DisplaySerialNumber  =   new CHAR_T[(int)displaySerialNumberLength.getValue()];

        this.vCHAR_DisplayFWVersion     =   new CHAR_T[(int)displayFwVersionLength.getValue()];

        this.UINT32_ExtraDataValidity   =   new UINT32_T(0L);


        // Initialize the arrays
        for (int i = 0; i < bikeSerialNumberLength.getValue(); i++) {
            this.vCHAR_BikeSerialNumber[i] = new CHAR_T((byte) 0);
        }

        for (int i = 0; i < displaySerialNumberLength.getValue(); i++) {
            this.vCHAR_DisplaySerialNumber[i] = new CHAR_T((byte) 0);
        }

        for (int i = 0; i < displayFwVersionLength.getValue(); i++) {
            this.vCHAR_DisplayFWVersion[i] = new CHAR_T((byte) 0);
        }
    }

    /**
     * Overwrites the fields in place from a buffer that must hold 49 bytes. A mismatched id byte
     * throws EXCEPTION_BLE_ESB before any field changes.
     */
    public void Deserialize(byte[] BUFF_PacketBuffer) throws EXCEPTION_BLE_ESB{

        BYTE_T              BYTE_PacketId               =   new BYTE_T((byte)0);
        DWORD_T             DWORD_Buffer                =   new DWORD_T(0);
        UINT32_T            UINT32_PacketBufferIndex;
        UINT32_T            UINT32_StringIndex          =   new UINT32_T(0);

        // The returned index drives every following read. BYTE_PacketId holds the id for the check
        // and is then reused as scratch for each text byte.
        UINT32_PacketBufferIndex  =   AppHelpers.readUint32FromBuffer(0, BUFF_PacketBuffer, BYTE_PacketId);

        TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE ENUM_PacketId =   TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(BYTE_PacketId.getValue());

        if (ENUM_PacketId != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_EXTRA_STATIC)
        {
            throw new EXCEPTION_BLE_ESB
                    (AppHelpers.appendPacketValue
                            (ENUM_PacketId, AppHelpers.newStringBuilderFromString("Id del pacchetto non valido: ")));
        }


        // The validity word is read first, so the text fields start 5 bytes into the packet.
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(
                BUFF_PacketBuffer,
                UINT32_PacketBufferIndex,
                DWORD_Buffer);

        this.UINT32_ExtraDataValidity.setValue(DWORD_Buffer.getValue());


        // The three loops share the advancing index. The bike serial covers bytes 5 to 20, the
        // display serial starts at 21 and the firmware version at 37, ending at 49.
        for (UINT32_StringIndex.setValue(0);
             UINT32_StringIndex.getValue() < bikeSerialNumberLength.getValue();
             UINT32_StringIndex.setValue((UINT32_StringIndex.getValue() + 1)))
        {
            BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex,
                    BYTE_PacketId);
            this.vCHAR_BikeSerialNumber[(int) UINT32_StringIndex.getValue()].setValue((byte) BYTE_PacketId.getValue());

        }



        for (UINT32_StringIndex.setValue(0);
             UINT32_StringIndex.getValue() < displaySerialNumberLength.getValue();
             UINT32_StringIndex.setValue((UINT32_StringIndex.getValue() + 1)))
        {
            BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex,
                    BYTE_PacketId);
            this.vCHAR_DisplaySerialNumber[(int) UINT32_StringIndex.getValue()].setValue((byte) BYTE_PacketId.getValue());

        }


        for (UINT32_StringIndex.setValue(0);
             UINT32_StringIndex.getValue() < displayFwVersionLength.getValue();
             UINT32_StringIndex.setValue((UINT32_StringIndex.getValue() + 1)))
        {
            BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex,
                    BYTE_PacketId);
            this.vCHAR_DisplayFWVersion[(int) UINT32_StringIndex.getValue()].setValue((byte) BYTE_PacketId.getValue());

        }

    }

    /**
     * Writes the packet from position 0 and sets UINT32_BufferLength to the number of bytes
     * written. That is 49 with the current widths, and the buffer must have room for all of them.
     */
    public void Serialize(byte[] BUFF_PacketBuffer, UINT32_T UINT32_BufferLength) throws EXCEPTION_BLE_ESB{

        BYTE_T              BYTE_PacketId               =   new BYTE_T((byte)0);
        DWORD_T             DWORD_Buffer                =   new DWORD_T(0);
        UINT32_T            UINT32_PacketBufferIndex;
        UINT32_T            UINT32_StringIndex          =   new UINT32_T(0);

        UINT32_PacketBufferIndex  =   AppHelpers.createUint32WithValue(0, UINT32_BufferLength, 0);


        // The id byte goes first so that the reader's id check matches.
        BYTE_PacketId.setValue((short)TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_EXTRA_STATIC.getValue());

        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(
                BYTE_PacketId,
                BUFF_PacketBuffer,
                UINT32_PacketBufferIndex);


        DWORD_Buffer.setValue(this.UINT32_ExtraDataValidity.getValue());

        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(
                DWORD_Buffer,
                BUFF_PacketBuffer,
                UINT32_PacketBufferIndex);


        // Whole arrays are written, padding included, so every packet has the same length.
        for (UINT32_StringIndex.setValue(0);
             UINT32_StringIndex.getValue() < bikeSerialNumberLength.getValue();
             UINT32_StringIndex.setValue((UINT32_StringIndex.getValue() + 1)))
        {

            BYTE_PacketId.setValue(this.vCHAR_BikeSerialNumber[(int) UINT32_StringIndex.getValue()].getValue());

            BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(
                    BYTE_PacketId,
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex);

        }



        for (UINT32_StringIndex.setValue(0);
             UINT32_StringIndex.getValue() < displaySerialNumberLength.getValue();
             UINT32_StringIndex.setValue((UINT32_StringIndex.getValue() + 1)))
        {

            BYTE_PacketId.setValue(this.vCHAR_DisplaySerialNumber[(int) UINT32_StringIndex.getValue()].getValue());

            BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(
                    BYTE_PacketId,
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex);

        }


        for (UINT32_StringIndex.setValue(0);
             UINT32_StringIndex.getValue() < displayFwVersionLength.getValue();
             UINT32_StringIndex.setValue((UINT32_StringIndex.getValue() + 1)))
        {

            BYTE_PacketId.setValue(this.vCHAR_DisplayFWVersion[(int) UINT32_StringIndex.getValue()].getValue());

            BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(
                    BYTE_PacketId,
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex);

        }

        // The final index equals the byte count: 1 + 4 + 16 + 16 + 12 = 49.
        UINT32_BufferLength.setValue(UINT32_PacketBufferIndex.getValue());

    }


}
