/*
 * Each test fills a packet's fields, serializes it with Serialize into a buffer sized by the
 * packet's own size constant, and checks the reported length and some raw bytes. It then reads the
 * bytes back, either through the tracker2 command's static deserialize or through the packet's
 * Deserialize, and compares field by field. Finally it damages one byte to show how a bad packet
 * is refused. The command wrappers answer null, while Deserialize throws EXCEPTION_BLE_ESB. The
 * last test checks that BooleanToInteger(true) in four packet libraries reads as true through
 * BOOL_T.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.BmsDynamic1Command;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.BmsDynamic2Command;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.RemoteUserRegistrationCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.TrkEventsCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_PCKT.BCP_PCKT.BCP_PCKT;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.BLE_FOTA_PCKT;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.ESBVAR_PCKT;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BOOL_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

import org.junit.Test;

/**
 * The ESB packets the tracker2 jobs read (antitheft/alarm status, cockpit battery data,
 * lock/antitheft command answers), written with the packets' own Serialize and read back the way
 * BikeConnectionLogic and BleCommandChain read them.
 */
public class EsbPacketsTest {

    @Test
    public void trackerStatusIsReadFieldByFieldAndAnotherPacketIsRefused() throws Exception {
        ESB_BLE_APP_TRK_EVENTS sent = new ESB_BLE_APP_TRK_EVENTS();
        sent.UINT32_BleSessionNumber.setValue(70000L);
        sent.UINT16_BleEventNumber.setValue(513);
        sent.BOOL_IsUserRegistered.setValue((short) 1);
        sent.BOOL_IsAntitheftOn.setValue((short) 1);
        sent.BOOL_IsAlarmOn.setValue((short) 1);
        sent.ENUM_AlarmSource = TYPE_ESBVAR.ALARM_SOURCE_TE.ALARM_SOURCE_MOTION;
        sent.ENUM_TrkOperativeMode = TYPE_ESBVAR.TRK_OPERATIVE_MODE_TE.TRK_OPERATIVE_MODE_LOW_POWER;
        // A late element of the register array is set so that a shifted offset in the later fields
        // would show up as a wrong value.
        sent.vBYTE_BoardStatusRegister[11].setValue((short) 0x7F);
        byte[] bytes = new byte[(int) ESB_BLE_APP_TRK_EVENTS.UINT32_ESB_BLE_APP_TRK_EVENTS_SIZE.getValue()];
        UINT32_T size = new UINT32_T(0);
        sent.Serialize(bytes, size);
        assertEquals(25, size.getValue());
        // id 0x0D, then the session number little-endian
        assertEquals(0x0D, bytes[0]);
        // 70000 is 0x011170, so bytes 1 to 3 hold 0x70, 0x11 and 0x01 with the lowest byte first.
        assertEquals(0x70, bytes[1] & 0xFF);
        assertEquals(0x11, bytes[2] & 0xFF);
        assertEquals(0x01, bytes[3] & 0xFF);

        ESB_BLE_APP_TRK_EVENTS read = TrkEventsCommand.deserialize(bytes);
        assertEquals(70000L, read.UINT32_BleSessionNumber.getValue());
        assertEquals(513, read.UINT16_BleEventNumber.getValue());
        assertTrue(read.BOOL_IsUserRegistered.toBoolean());
        assertTrue(read.BOOL_IsAntitheftOn.toBoolean());
        // BOOL_IsCrashEnabled was never set, so it comes back with its default, false.
        assertFalse(read.BOOL_IsCrashEnabled.toBoolean());
        assertTrue(read.BOOL_IsAlarmOn.toBoolean());
        assertEquals(TYPE_ESBVAR.ALARM_SOURCE_TE.ALARM_SOURCE_MOTION, read.ENUM_AlarmSource);
        assertEquals(TYPE_ESBVAR.TRK_OPERATIVE_MODE_TE.TRK_OPERATIVE_MODE_LOW_POWER, read.ENUM_TrkOperativeMode);
        assertEquals(0x7F, read.vBYTE_BoardStatusRegister[11].getValue());

        // Only the id byte is changed. TrkEventsCommand.deserialize must then answer null rather
        // than read the rest as tracker events.
        bytes[0] = (byte) TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_BMS_DYNAMIC_1.getValue();
        assertNull(TrkEventsCommand.deserialize(bytes));
    }

    @Test
    public void bmsDynamicPacketsKeepNegativeCurrentsAndTemperaturesAndRefuseTooManyCells() throws Exception {
        ESB_BLE_APP_BMS_DYNAMIC_1 one = new ESB_BLE_APP_BMS_DYNAMIC_1();
        one.UINT16_PackVoltage.setValue(36500);
        // The current, both temperatures and the maximum discharge current are negative, which
        // shows that the signed fields keep their sign through the byte round trip.
        one.INT32_PackCurrent.setValue(-2500);
        one.INT16_PackTemperature.setValue((short) -50);
        one.BYTE_RelativeSOC.setValue((short) 87);
        one.BYTE_BatterySOH.setValue((short) 95);
        one.UINT16_FullChargeCapacity.setValue(13000);
        one.INT32_MaxDischargeCurrent.setValue(-15000);
        one.INT16_MaxPackTemperature.setValue((short) 453);
        one.UINT16_PssVoltage.setValue(1200);
        byte[] bytes = new byte[(int) ESB_BLE_APP_BMS_DYNAMIC_1.UINT32_ESB_BLE_APP_BMS_DYNAMIC_1_SIZE.getValue()];
        UINT32_T size = new UINT32_T(0);
        one.Serialize(bytes, size);
        assertEquals(30, size.getValue());

        ESB_BLE_APP_BMS_DYNAMIC_1 read = BmsDynamic1Command.deserialize(bytes);
        assertEquals(36500, read.UINT16_PackVoltage.getValue());
        assertEquals(-2500, read.INT32_PackCurrent.getValue());
        assertEquals(-50, read.INT16_PackTemperature.getValue());
        assertEquals(87, read.BYTE_RelativeSOC.getValue());
        assertEquals(95, read.BYTE_BatterySOH.getValue());
        assertEquals(13000, read.UINT16_FullChargeCapacity.getValue());
        assertEquals(-15000, read.INT32_MaxDischargeCurrent.getValue());
        assertEquals(453, read.INT16_MaxPackTemperature.getValue());
        assertEquals(1200, read.UINT16_PssVoltage.getValue());

        ESB_BLE_APP_BMS_DYNAMIC_2 two = new ESB_BLE_APP_BMS_DYNAMIC_2();
        two.BYTE_NumCells.setValue((short) 10);
        for (int i = 0; i < 10; i++) {
            two.vUINT16_CellVoltages[i].setValue(3600 + i);
        }
        two.UINT16_MaxCellVoltage.setValue(3609);
        // The buffer has the packet's maximum size, but with 10 cells Serialize reports a shorter
        // length.
        bytes = new byte[(int) ESB_BLE_APP_BMS_DYNAMIC_2.UINT32_ESB_BLE_APP_BMS_DYNAMIC_2_SIZE.getValue()];
        // The same size holder is reused. The next assertion holds only because Serialize sets the
        // length instead of adding to the 30 already in it.
        two.Serialize(bytes, size);
        // The length is 2 bytes for the id and the cell count, then 10 cells of 2 bytes, then the
        // 2-byte maximum, so it follows BYTE_NumCells and not the array's capacity.
        assertEquals(2 + 2 * 10 + 2, size.getValue());

        ESB_BLE_APP_BMS_DYNAMIC_2 cells = BmsDynamic2Command.deserialize(bytes);
        assertEquals(10, cells.BYTE_NumCells.getValue());
        assertEquals(3600, cells.vUINT16_CellVoltages[0].getValue());
        assertEquals(3609, cells.vUINT16_CellVoltages[9].getValue());
        assertEquals(3609, cells.UINT16_MaxCellVoltage.getValue());

        // Byte 1 is the cell count. 21 is more cells than BmsDynamic2Command accepts, so it gives
        // null.
        bytes[1] = 21;
        assertNull(BmsDynamic2Command.deserialize(bytes));
    }

    @Test
    public void commandAnswersAcceptTheExecutionStates() throws Exception {
        for (TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE state : new TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE[]{
                TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE.ESB_BLE_ACT_EXEC_OK,
                TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE.ESB_BLE_ACT_EXEC_FAILED,
                TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE.ESB_BLE_ACT_REQ_RECEIVED}) {
            ESB_BLE_APP_ACTION_RESPONSE sent = new ESB_BLE_APP_ACTION_RESPONSE();
            sent.ENUM_ActionResponse = state;
            // Two bytes are enough, because byte 1 holds the one-byte response state that
            // answer[1] overwrites below.
            byte[] bytes = new byte[2];
            sent.Serialize(bytes, new UINT32_T(0));
            ESB_BLE_APP_ACTION_RESPONSE read = new ESB_BLE_APP_ACTION_RESPONSE();
            read.Deserialize(bytes);
            assertEquals(state, read.ENUM_ActionResponse);
        }

        ESB_BLE_APP_GENERIC_RESPONSE failed = new ESB_BLE_APP_GENERIC_RESPONSE();
        failed.ENUM_ReqExecState = TYPE_BLE_ESB.ESB_BLE_RESPONSE_TE.ESB_BLE_EXEC_FAILED;
        failed.ERROR_ExecErrorCode.setValue(0x01020304L);
        // Six bytes hold the id, the one-byte execution state at index 1 and the 4-byte error
        // code.
        byte[] bytes = new byte[6];
        failed.Serialize(bytes, new UINT32_T(0));
        ESB_BLE_APP_GENERIC_RESPONSE read = new ESB_BLE_APP_GENERIC_RESPONSE();
        read.Deserialize(bytes);
        assertEquals(TYPE_BLE_ESB.ESB_BLE_RESPONSE_TE.ESB_BLE_EXEC_FAILED, read.ENUM_ReqExecState);
        assertEquals(0x01020304L, read.ERROR_ExecErrorCode.getValue());

        // State 7 is neither OK nor FAILED, so Deserialize throws instead of returning a packet.
        bytes[1] = 7;
        try {
            new ESB_BLE_APP_GENERIC_RESPONSE().Deserialize(bytes);
            fail("a state outside OK/FAILED must be refused");
        } catch (EXCEPTION_BLE_ESB expected) {
            // refused
        }

        // an action answer with an unknown code is refused as well, as the registration reads it
        ESB_BLE_APP_ACTION_RESPONSE received = new ESB_BLE_APP_ACTION_RESPONSE();
        // The answer starts from a valid serialization, so the only thing wrong is the state code
        // written into byte 1.
        received.ENUM_ActionResponse = TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE.ESB_BLE_ACT_REQ_RECEIVED;
        byte[] answer = new byte[2];
        received.Serialize(answer, new UINT32_T(0));
        answer[1] = 7;
        // Unlike Deserialize, RemoteUserRegistrationCommand.deserialize turns the refusal into
        // null.
        assertNull(RemoteUserRegistrationCommand.deserialize(answer));
    }

    @Test
    public void aTrueFlagIsWrittenAsTheValueItsBoolFieldReadsAsTrue() {
        for (UINT32_T written : new UINT32_T[]{BLE_ESB_PCKT.BooleanToInteger(true), ESBVAR_PCKT.BooleanToInteger(true),
                BCP_PCKT.BooleanToInteger(true), BLE_FOTA_PCKT.BooleanToInteger(true)}) {
            // The integer each library writes for true is narrowed to short and wrapped in a
            // BOOL_T, as a deserialized flag field would hold it.
            assertTrue(new BOOL_T((short) written.getValue()).toBoolean());
        }
        assertFalse(new BOOL_T((short) BLE_ESB_PCKT.BooleanToInteger(false).getValue()).toBoolean());
    }
}
