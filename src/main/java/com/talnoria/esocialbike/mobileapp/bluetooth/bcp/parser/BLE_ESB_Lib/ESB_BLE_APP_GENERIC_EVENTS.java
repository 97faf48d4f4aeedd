/*
 * Carries a 10-byte register of generic event bytes in an 11-byte BLE packet: one packet id byte
 * followed by the register bytes in array order. Deserialize checks the id and copies each byte
 * into the existing array elements. Serialize writes the id and the same bytes and reports the
 * count. The register bytes are copied without any checking.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

public class ESB_BLE_APP_GENERIC_EVENTS
{


    /**
     * Sizes the array and bounds both copy loops. The size constant is this width plus the id
     * byte, 10 + 1 = 11.
     */
    private static UINT32_T             genericEventsRegisterLength     =   new UINT32_T(10L);

    public static final UINT32_T        UINT32_ESB_BLE_APP_GENERIC_EVENTS_SIZE
                                                                        =   new UINT32_T(11L);


    public      BYTE_T[]                vBYTE_GenericEventsRegister;

    /**
     * Each slot gets a zero BYTE_T because both methods call getValue or setValue on every
     * element.
     */
    public ESB_BLE_APP_GENERIC_EVENTS() {

        this.vBYTE_GenericEventsRegister        =   new BYTE_T[(int)genericEventsRegisterLength.getValue()];

        for (int i = 0; i < genericEventsRegisterLength.getValue(); i++) {
            this.vBYTE_GenericEventsRegister[i] = new BYTE_T((short) 0);
        }

    }

    /**
     * Decodes in place from a buffer that must hold 11 bytes. A wrong id throws EXCEPTION_BLE_ESB
     * before the register changes.
     */
    public void Deserialize(byte[] BUFF_PacketBuffer) throws EXCEPTION_BLE_ESB{


        BYTE_T              BYTE_PacketId               =   new BYTE_T((byte) 0);
        UINT32_T            UINT32_RegisterIndex        =   new UINT32_T(0);
        UINT32_T            UINT32_PacketBufferIndex;

        UINT32_PacketBufferIndex  =   AppHelpers.readUint32FromBuffer(0, BUFF_PacketBuffer, BYTE_PacketId);

        TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE ENUM_PacketId =   TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(BYTE_PacketId.getValue());

        if (ENUM_PacketId != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_GENERIC_EVENTS)
        {
            throw new EXCEPTION_BLE_ESB
                    (AppHelpers.appendPacketValue
                            (ENUM_PacketId, AppHelpers.newStringBuilderFromString("Id del pacchetto non valido: ")));
        }


        // BYTE_PacketId, which held the id, is reused as the scratch byte. Each read advances the
        // shared index, so register slot i comes from packet byte i + 1.
        for (UINT32_RegisterIndex.setValue(0);
             UINT32_RegisterIndex.getValue() < genericEventsRegisterLength.getValue();
             UINT32_RegisterIndex.setValue((UINT32_RegisterIndex.getValue() + 1)))
        {

            BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex,
                    BYTE_PacketId);

            this.vBYTE_GenericEventsRegister[(int) UINT32_RegisterIndex.getValue()].setValue(BYTE_PacketId.getValue());

        }

    }

    /**
     * Writes the id and then the register from position 0, and sets UINT32_BufferLength to the
     * number of bytes written, which is 11 with the current width.
     */
    public void Serialize(byte[] BUFF_PacketBuffer, UINT32_T UINT32_BufferLength) throws EXCEPTION_BLE_ESB{


        BYTE_T              BYTE_PacketId               =   new BYTE_T((byte) 0);
        UINT32_T            UINT32_RegisterIndex        =   new UINT32_T(0);
        UINT32_T            UINT32_PacketBufferIndex;

        UINT32_PacketBufferIndex  =   AppHelpers.createUint32WithValue(0, UINT32_BufferLength, 0);


        BYTE_PacketId.setValue((short)TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_GENERIC_EVENTS.getValue());

        BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(
                BYTE_PacketId,
                BUFF_PacketBuffer,
                UINT32_PacketBufferIndex);

        for (UINT32_RegisterIndex.setValue(0);
             UINT32_RegisterIndex.getValue() < genericEventsRegisterLength.getValue();
             UINT32_RegisterIndex.setValue((UINT32_RegisterIndex.getValue() + 1)))
        {

            // Slots are written in index order, so register slot 0 lands right after the id byte.
            BYTE_PacketId.setValue(this.vBYTE_GenericEventsRegister[(int) UINT32_RegisterIndex.getValue()].getValue());

            BLE_ESB_PCKT.BLE_ESB_PCKT_WriteByteToByteBuff(
                    BYTE_PacketId,
                    BUFF_PacketBuffer,
                    UINT32_PacketBufferIndex);

        }

        // The index has moved once per write: 1 id byte + 10 register bytes = 11.
        UINT32_BufferLength.setValue(UINT32_PacketBufferIndex.getValue());

    }





}
