/*
 * Holds the static battery record sent over BLE and converts it to and from a fixed 118-byte
 * packet. Deserialize first checks the leading packet id. It then fills the fields in wire order:
 * a 4-byte validity word, the cell count byte, two 2-byte design values, and four zero-padded
 * character fields of 32, 32, 32 and 12 bytes. Serialize writes the same id and the same order
 * back through one advancing index, and that final index becomes the reported length. The private
 * length constants set both the array sizes and every copy loop, so the two methods stay in step
 * only while those lengths agree with the size constant.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.ESBVAR_CHK_VAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.EXCEPTION_ESBVAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.CHAR_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.DWORD_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T;

/**
 * Fields are public and mutable. Deserialize overwrites each of them in place instead of building
 * a new object, so a caller holding one of the arrays sees the newly decoded bytes.
 */
public class ESB_BLE_APP_BMS_STATIC
{
    /**
     * Byte width of the serial-number field. It sizes the array in the constructor and bounds both
     * the read loop and the write loop, so changing it shifts every later field in the packet.
     */
    private static UINT32_T                 batterySerialNumberLength       =   new UINT32_T(32L);

    private static UINT32_T                 batteryManufacturerNameLength   =   new UINT32_T(32L);

    private static UINT32_T                 batteryModelLength              =   new UINT32_T(32L);

    /**
     * The version field is shorter than the three 32-byte text fields and adds 12 bytes after
     * their 96.
     */
    private static UINT32_T                 bmsVersionLength                =   new UINT32_T(12L);

    /**
     * Total packet length: 1 id byte + 4 validity + 1 cell count + 2 capacity + 2 voltage = 10,
     * plus 32 + 32 + 32 + 12 = 108 text bytes, giving 118. It must stay equal to what Serialize
     * writes.
     */
    public  static final UINT32_T           UINT32_ESB_BLE_APP_BMS_STATIC_SIZE  =   new UINT32_T(118L);




    /**
     * Fixed-width text with no length prefix. Bytes are copied as they are, so unused positions
     * keep either what was decoded or the constructor's zero fill.
     */
    public      CHAR_T[]                    vCHAR_BatterySerialNumber;

    public      CHAR_T[]                    vCHAR_BatteryManufacturerName;

    public      CHAR_T[]                    vCHAR_BatteryModel;

    public      CHAR_T[]                    vCHAR_BmsVersion;

    /**
     * Copied whole to and from the 4-byte word that follows the packet id. Its meaning is not
     * interpreted here.
     */
    public      UINT32_T                    UINT32_BmsDataValidity;

    /**
     * CheckNumCells checks this value in both directions, but a failing check is only printed, so
     * an out-of-range value is still stored and still sent.
     */
    public      BYTE_T                      BYTE_NumCells;

    public      UINT16_T                    UINT16_DesignCapacity;

    public      UINT16_T                    UINT16_DesignVoltage;

    /**
     * Allocates every array at its fixed width and fills each slot with a zero CHAR_T. Deserialize
     * and Serialize call setValue and getValue on every element, so no slot may be null. The
     * numeric fields start at zero.
     */
    public ESB_BLE_APP_BMS_STATIC() {



        this.vCHAR_BatterySerialNumber      =   new CHAR_T[(int)batterySerialNumberLength.getValue()];              //array con 32 elementi

        this.vCHAR_BatteryManufacturerName  =   new CHAR_T[(int)batteryManufacturerNameLength.getValue()];

        this.vCHAR_BatteryModel             =   new CHAR_T[(int)batteryModelLength.getValue()];

        this.vCHAR_BmsVersion               =   new CHAR_T[(int)bmsVersionLength.getValue()];

        this.UINT32_BmsDataValidity     =   new UINT32_T(0L);
        this.BYTE_NumCells              =   new BYTE_T((short) 0);
        this.UINT16_DesignCapacity      =   new UINT16_T(0);
        this.UINT16_DesignVoltage       =   new UINT16_T(0);

        for (int i = 0; i < batterySerialNumberLength.getValue(); i++){
            this.vCHAR_BatterySerialNumber[i]
                    =   new CHAR_T((byte) 0);
        }

        for (int i = 0; i < batteryManufacturerNameLength.getValue(); i++){
            this.vCHAR_BatteryManufacturerName[i]
                    =   new CHAR_T((byte) 0);
        }

        for (int i = 0; i < batteryModelLength.getValue(); i++){
            this.vCHAR_BatteryModel[i]
                    =   new CHAR_T((byte) 0);
        }

        for (int i = 0; i < bmsVersionLength.getValue(); i++){
            this.vCHAR_BmsVersion[i]
                    =   new CHAR_T((byte) 0);
        }

    }

    /**
     * Decodes a buffer into this object in place. The buffer must hold the 118 bytes listed above.
     * If the id byte does not match this packet type, EXCEPTION_BLE_ESB is thrown before any field
     * changes.
     */
    public void Deserialize(byte[] BUFF_PacketBuffer) throws EXCEPTION_BLE_ESB{


        BYTE_T              BYTE_PacketId               =   new BYTE_T((byte) 0);
        WORD_T              WORD_Buffer                 =   new WORD_T(0);
        DWORD_T             DWORD_Buffer                =   new DWORD_T(0);
        UINT32_T            UINT32_PacketBufferIndex;
        UINT32_T            UINT32_StringIndex          =   new UINT32_T(0);

        // The helper returns the running read index, and the packet id is checked from
        // BYTE_PacketId. That same BYTE_T is then reused as scratch for every single-byte read
        // below.
        UINT32_PacketBufferIndex    =       AppHelpers.readUint32FromBuffer(0, BUFF_PacketBuffer, BYTE_PacketId);

        TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE ENUM_PacketId =   TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(BYTE_PacketId.getValue());

        if (ENUM_PacketId != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_BMS_STATIC)
        {
            throw new EXCEPTION_BLE_ESB
                    (AppHelpers.appendPacketValue
                            (ENUM_PacketId, AppHelpers.newStringBuilderFromString("Id del pacchetto non valido: ")));
        }

        // Each read helper advances the shared index, so the order of these calls is the wire
        // order. Swapping two of them would misplace every later field.
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadDWordFromByteBuffLE(BUFF_PacketBuffer, UINT32_PacketBufferIndex, DWORD_Buffer);

        this.UINT32_BmsDataValidity.setValue(DWORD_Buffer.getValue());


        // The id scratch byte now carries the cell count.
        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(BUFF_PacketBuffer, UINT32_PacketBufferIndex, BYTE_PacketId);

        this.BYTE_NumCells.setValue(BYTE_PacketId.getValue());


        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(BUFF_PacketBuffer, UINT32_PacketBufferIndex, WORD_Buffer);

        this.UINT16_DesignCapacity.setValue(WORD_Buffer.getValue());


        BLE_ESB_PCKT.BLE_ESB_PCKT_ReadWordFromByteBuffLE(BUFF_PacketBuffer, UINT32_PacketBufferIndex, WORD_Buffer);

        this.UINT16_DesignVoltage.setValue(WORD_Buffer.getValue());


        // The four loops read 32, 32, 32 and 12 bytes back to back, right after the 10 fixed-size
        // header bytes. Each loop starts where the index was left by the previous one.
        for(UINT32_StringIndex.setValue(0);
            UINT32_StringIndex.getValue() < batterySerialNumberLength.getValue();
            UINT32_StringIndex.setValue((UINT32_StringIndex.getValue() + 1)))
        {

            BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex,
                    BYTE_PacketId);

            // The byte is stored through setValue on the existing element, which relies on the
            // constructor having filled every slot.
            this.vCHAR_BatterySerialNumber[(int) UINT32_StringIndex.getValue()].setValue((byte) BYTE_PacketId.getValue());

        }



        for( UINT32_StringIndex.setValue(0);
                        UINT32_StringIndex.getValue() < batteryManufacturerNameLength.getValue();
                        UINT32_StringIndex.setValue((UINT32_StringIndex.getValue() + 1)))
        {

            BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex,
                    BYTE_PacketId);

            this.vCHAR_BatteryManufacturerName[(int) UINT32_StringIndex.getValue()].setValue((byte) BYTE_PacketId.getValue());

        }


        for(UINT32_StringIndex.setValue(0);
            UINT32_StringIndex.getValue() < batteryModelLength.getValue();
            UINT32_StringIndex.setValue((UINT32_StringIndex.getValue() + 1)))
        {

            BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex,
                    BYTE_PacketId);

            this.vCHAR_BatteryModel[(int) UINT32_StringIndex.getValue()].setValue((byte) BYTE_PacketId.getValue());

        }



        for (UINT32_StringIndex.setValue(0);
                        UINT32_StringIndex.getValue() < bmsVersionLength.getValue();
                        UINT32_StringIndex.setValue((UINT32_StringIndex.getValue() + 1)))
        {

            BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex,
                    BYTE_PacketId);

            this.vCHAR_BmsVersion[(int) UINT32_StringIndex.getValue()].setValue((byte) BYTE_PacketId.getValue());

        }


        // Validation runs only after every field has been decoded. EXCEPTION_ESBVAR is caught and
        // printed, so Deserialize still returns normally with the decoded cell count.
        try {

            ESBVAR_CHK_VAR.CheckNumCells(
                    this.BYTE_NumCells
            );

        } catch (EXCEPTION_ESBVAR exception_esbVar) {
            exception_esbVar.printStackTrace();
        }

    }

    /**
     * Writes this object as one packet starting at position 0. UINT32_BufferLength is passed to
     * the index helper and is also the output, holding the number of bytes written. With the
     * current widths that number is 118, so the buffer needs room for all of them.
     */
    public void Serialize(byte[] BUFF_PacketBuffer, UINT32_T UINT32_BufferLength) throws EXCEPTION_BLE_ESB{


        BYTE_T              BYTE_PacketId               =   new BYTE_T((byte) 0);
        WORD_T              WORD_Buffer                 =   new WORD_T(0);
        DWORD_T             DWORD_Buffer                =   new DWORD_T(0);
        UINT32_T            UINT32_PacketBufferIndex;
        UINT32_T            UINT32_StringIndex          =   new UINT32_T(0);

        // The write index comes from the helper, and every write call below advances it.
        UINT32_PacketBufferIndex    =   AppHelpers.createUint32WithValue(0, UINT32_BufferLength, 0);


        // The cell count is checked before writing, but a failure is only printed and the packet
        // is still produced.
        try {
            ESBVAR_CHK_VAR.CheckNumCells(
                    this.BYTE_NumCells
            );
        } catch (EXCEPTION_ESBVAR exception_esbVar) {
            exception_esbVar.printStackTrace();
        }


        // The first byte is this packet type's own id, which Deserialize checks on the receiving
        // side.
        BYTE_PacketId.setValue((short)TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_BMS_STATIC.getValue());

        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(     //     SCRITTURA 1 BYTE NEL BUFFER
                BYTE_PacketId,                         //     (IN)  BYTE_PacketId WRITTEN TO THE BUFFER
                BUFF_PacketBuffer,                     //     (OUT) BUFFER BEING WRITTEN
                UINT32_PacketBufferIndex);             //     (IO)  POINTER TO CURRENT BYTE OF PACKET BUFFER


        DWORD_Buffer.setValue(this.UINT32_BmsDataValidity.getValue());

        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteDWordToByteBuffLE(
                DWORD_Buffer,                         //(IN)  DWORD_Buffer WRITTEN TO THE BUFFER
                BUFF_PacketBuffer,                    //(OUT) BUFFER BEING WRITTEN
                UINT32_PacketBufferIndex);            //(IO)  POINTER TO CURRENT BYTE OF PACKET BUFFER


        // The one-byte scratch that carried the id is reused for the cell count and for each text
        // byte.
        BYTE_PacketId.setValue(this.BYTE_NumCells.getValue());

        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(
                BYTE_PacketId,
                BUFF_PacketBuffer,
                UINT32_PacketBufferIndex);


        WORD_Buffer.setValue(this.UINT16_DesignCapacity.getValue());

        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(
                WORD_Buffer,
                BUFF_PacketBuffer,
                UINT32_PacketBufferIndex);


        WORD_Buffer.setValue(this.UINT16_DesignVoltage.getValue());

        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteWordToByteBuffLE(
                WORD_Buffer,
                BUFF_PacketBuffer,
                UINT32_PacketBufferIndex);



        // Every slot of each text array is written, padding included, so each text field always
        // fills its full width.
        for (UINT32_StringIndex.setValue(0);
                        UINT32_StringIndex.getValue() < batterySerialNumberLength.getValue();
                        UINT32_StringIndex.setValue((UINT32_StringIndex.getValue() + 1)))
        {

            BYTE_PacketId.setValue(this.vCHAR_BatterySerialNumber[(int) UINT32_StringIndex.getValue()].getValue());

            BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(
                    BYTE_PacketId,
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex);

        }



        for (UINT32_StringIndex.setValue(0);
        UINT32_StringIndex.getValue() < batteryManufacturerNameLength.getValue();
        UINT32_StringIndex.setValue((UINT32_StringIndex.getValue() + 1)))
        {

            BYTE_PacketId.setValue(this.vCHAR_BatteryManufacturerName[(int) UINT32_StringIndex.getValue()].getValue());

            BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(
                    BYTE_PacketId,
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex);

        }


        for (UINT32_StringIndex.setValue(0);
        UINT32_StringIndex.getValue() < batteryModelLength.getValue();
        UINT32_StringIndex.setValue((UINT32_StringIndex.getValue() + 1)))
        {

            BYTE_PacketId.setValue(this.vCHAR_BatteryModel[(int) UINT32_StringIndex.getValue()].getValue());

            BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(
                    BYTE_PacketId,
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex);

        }



        for (UINT32_StringIndex.setValue(0);
        UINT32_StringIndex.getValue() < bmsVersionLength.getValue();
        UINT32_StringIndex.setValue((UINT32_StringIndex.getValue() + 1)))
        {

            BYTE_PacketId.setValue(this.vCHAR_BmsVersion[(int) UINT32_StringIndex.getValue()].getValue());

            BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(
                    BYTE_PacketId,
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex);

        }



        // The index now equals the number of bytes written: 10 header bytes + 108 text bytes =
        // 118.
        UINT32_BufferLength.setValue(UINT32_PacketBufferIndex.getValue());

    }



}
