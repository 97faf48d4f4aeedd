/*
 * The tests serialize a firmware version report with some items filled in, check the packet id and
 * entity count at the front of the bytes, and read it back field by field. An entity count of zero
 * is refused with EXCEPTION_BLE_FOTA. A full report of eight items fills exactly the packet's
 * declared size.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

import org.junit.Test;

/** The firmware versions the bike reports for its updatable items (software update job). */
public class BLE_FOTA_FW_VERSIONTest {

    @Test
    public void versionsOfEachItemAreReadBackAndAnEmptyListIsRefused() throws Exception {
        BLE_FOTA_FW_VERSION sent = new BLE_FOTA_FW_VERSION();
        sent.UINT8_EntityNumber.setValue((short) 2);
        sent.BOOL_IsUpdating.setValue((short) 1);
        sent.vENUM_UpdItemType[1] = TYPE_BLE_FOTA.ESB_BLE_FOTA_ITEM_TE.ESB_BLE_FOTA_ITEM_EXT_SOFT;
        sent.vUINT16_PartNumber[1].setValue(0x1234);
        for (int k = 0; k < 4; k++) {
            sent.vvBYTE_Version[1][k].setValue((short) (k + 1));
            sent.vvBYTE_VersionAvailable[1][k].setValue((short) (k + 2));
        }
        // 400 bytes is only a generous bound. A two-item report writes less than that.
        byte[] bytes = new byte[400];
        UINT32_T size = new UINT32_T(0);
        sent.Serialize(bytes, size);
        // Byte 0 is the FOTA packet id and byte 1 is the entity count.
        assertEquals(TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.BLE_FOTA_FW_VERSION.getValue(), bytes[0] & 0xFF);
        assertEquals(2, bytes[1]);

        BLE_FOTA_FW_VERSION read = new BLE_FOTA_FW_VERSION();
        read.Deserialize(bytes);
        assertEquals(2, read.UINT8_EntityNumber.getValue());
        assertTrue(read.BOOL_IsUpdating.getValue() == 1);
        // Item 0 was never set, so it reads back as ESB_BLE_FOTA_ITEM_IOT_SOFT, the type a fresh
        // packet holds.
        assertEquals(TYPE_BLE_FOTA.ESB_BLE_FOTA_ITEM_TE.ESB_BLE_FOTA_ITEM_IOT_SOFT, read.vENUM_UpdItemType[0]);
        assertEquals(TYPE_BLE_FOTA.ESB_BLE_FOTA_ITEM_TE.ESB_BLE_FOTA_ITEM_EXT_SOFT, read.vENUM_UpdItemType[1]);
        assertEquals(0x1234, read.vUINT16_PartNumber[1].getValue());
        for (int k = 0; k < 4; k++) {
            assertEquals(k + 1, read.vvBYTE_Version[1][k].getValue());
            assertEquals(k + 2, read.vvBYTE_VersionAvailable[1][k].getValue());
        }

        // Setting the entity count to zero makes Deserialize refuse the whole report.
        bytes[1] = 0;
        try {
            new BLE_FOTA_FW_VERSION().Deserialize(bytes);
            fail("no items must be refused");
        } catch (EXCEPTION_BLE_FOTA expected) {
            // refused
        }
    }

    @Test
    public void aFullReportOfEightItemsFitsThePacketSize() throws Exception {
        BLE_FOTA_FW_VERSION sent = new BLE_FOTA_FW_VERSION();
        sent.UINT8_EntityNumber.setValue((short) 8);
        for (int k = 0; k < 4; k++) {
            // Only the last of the eight items is filled, so a round trip that stopped short of
            // the end would fail.
            sent.vvBYTE_Version[7][k].setValue((short) (k + 1));
            sent.vvBYTE_VersionAvailable[7][k].setValue((short) (k + 5));
        }
        byte[] bytes = new byte[(int) BLE_FOTA_FW_VERSION.UINT32_BLE_FOTA_FW_VERSION_SIZE.getValue()];
        UINT32_T size = new UINT32_T(0);
        sent.Serialize(bytes, size);
        // With eight items the written length equals UINT32_BLE_FOTA_FW_VERSION_SIZE, so that
        // constant is the size of a full report.
        assertEquals(bytes.length, size.getValue());

        BLE_FOTA_FW_VERSION read = new BLE_FOTA_FW_VERSION();
        read.Deserialize(bytes);
        for (int k = 0; k < 4; k++) {
            assertEquals(k + 1, read.vvBYTE_Version[7][k].getValue());
            assertEquals(k + 5, read.vvBYTE_VersionAvailable[7][k].getValue());
        }
    }
}
