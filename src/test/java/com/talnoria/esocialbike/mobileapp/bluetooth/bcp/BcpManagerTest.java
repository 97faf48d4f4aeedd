package com.talnoria.esocialbike.mobileapp.bluetooth.bcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDiscoverableService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.protocolInterfaces.BCPProtocol;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The BCP framing the tracker2 jobs (lock, antitheft, live data, FOTA)
 * rest on. The app's frames are looped back into its own receiver, so BcpManager is sender and
 * bike at once: a long message goes out in 20-byte frames, chunk by chunk, and is joined again;
 * acks advance and release the sender, a CRC error is nacked and the chunk sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class BcpManagerTest {

    private final List<byte[]> written = new ArrayList<>();
    private final Tracker2BleService tracker = new Tracker2BleService();
    private BleService ble;

    @Before
    public void setUp() {
        BCPProtocol.INSTANCE.clearSenderBuffer();
        BCPProtocol.INSTANCE.clearReceiverBuffer();
        ble = new BleService() {
            @Override
            public void writeServiceData(BleDiscoverableService<?> service, String uuid, byte[] value) {
                assertEquals(Tracker2BleService.UUID_TX_128, uuid);
                written.add(value.clone());
            }
        };
    }

    /** Feeds every frame written so far (and those written meanwhile) back; the payload joined. */
    private byte[] loopBack() {
        byte[] payload = null;
        for (int i = 0; i < written.size(); i++) {
            byte[] out = BcpManager.INSTANCE.retrieveBcpData(written.get(i), ble, tracker);
            if (out != null) {
                payload = out;
            }
        }
        return payload;
    }

    private static byte[] message(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 7 + 3);
        }
        return data;
    }

    private List<Integer> firstBytes() {
        List<Integer> kinds = new ArrayList<>();
        for (byte[] frame : written) {
            kinds.add(frame[0] & 0xFF);
        }
        return kinds;
    }

    @Test
    public void longMessageGoesChunkByChunkIn20ByteFramesAndIsJoinedAgain() {
        byte[] data = message(300);
        BcpManager.INSTANCE.sendMessage(data, ble, tracker);

        // END_FRAME acks requested: only chunk 0 (HEAD, BODYs, TAIL) is out; it announces 2 chunks
        byte[] head = written.get(0);
        assertEquals(0x80, head[0] & 0xFF);
        assertEquals(259, (head[1] & 0xFF) | (head[2] & 0xFF) << 8);
        assertEquals(2, (head[5] & 0xFF) | (head[6] & 0xFF) << 8);
        assertEquals(0x40, written.get(written.size() - 1)[0] & 0xFF);
        int firstChunk = written.size();

        assertArrayEquals(data, loopBack());
        for (byte[] frame : written) {
            assertEquals(20, frame.length);
        }
        // chunk 0 acked END_FRAME (sender moved to chunk 1 = HEAD 0x81), chunk 1 acked END_SESSION
        List<Integer> kinds = firstBytes();
        assertEquals(0xE2, (int) kinds.get(firstChunk));
        assertEquals(2, (written.get(firstChunk)[1] & 0xFF) >> 6);
        assertEquals(0x81, (int) kinds.get(firstChunk + 1));
        assertEquals(0xE4, (int) kinds.get(kinds.size() - 1));
        assertNull(BCPProtocol.INSTANCE.getSenderBuffer());
        assertNull(BCPProtocol.INSTANCE.getReceiverBuffer());
    }

    @Test
    public void chunkWithCrcErrorIsNackedAndSentAgain() {
        byte[] data = message(100);
        BcpManager.INSTANCE.sendMessage(data, ble, tracker);
        int chunk = written.size();
        written.get(1)[7] ^= 0x5A;

        assertArrayEquals(data, loopBack());
        // app-layer nack of frame 0, then the same chunk again from its HEAD, then the acks
        assertEquals(0xE2, written.get(chunk)[0] & 0xFF);
        assertEquals(3, (written.get(chunk)[1] & 0xFF) >> 6);
        assertEquals(0x80, written.get(chunk + 1)[0] & 0xFF);
        assertArrayEquals(written.get(0), written.get(chunk + 1));
        assertNull(BCPProtocol.INSTANCE.getSenderBuffer());
    }

    @Test
    public void shortRequestGoesAsOneSingleFrameAndEndSessionIsAckedWithFrameZero() {
        BcpManager.INSTANCE.requestTrkStatic(ble, tracker);
        assertEquals(1, written.size());
        byte[] frame = written.get(0);
        byte trkStatic = (byte) TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_TRK_STATIC.getValue();
        assertArrayEquals(new byte[]{(byte) 0xC3, frame[1], 0, 0, trkStatic, 0}, Arrays.copyOf(frame, 6));
        assertEquals(6, frame[1] & 0x07);

        // the same frame from the bike, asking END_SESSION only: payload given back, ack E4 80 session
        BCPProtocol.INSTANCE.clearSenderBuffer();
        byte[] fromBike = frame.clone();
        fromBike[1] = (byte) ((fromBike[1] & 0xF8) | 4);
        byte[] payload = BcpManager.INSTANCE.retrieveBcpData(fromBike, ble, tracker);
        assertArrayEquals(new byte[]{0, 0, trkStatic}, payload);
        byte[] ack = written.get(1);
        assertEquals(0xE4, ack[0] & 0xFF);
        assertEquals(0x80, ack[1] & 0xFF);
        assertEquals((frame[1] & 0xFF) >> 3, ack[2]);
    }

    @Test
    public void emptyNotificationGivesNoPayloadAndNoReply() {
        assertNull(BcpManager.INSTANCE.retrieveBcpData(new byte[0], ble, tracker));
        assertEquals(0, written.size());
    }

    @Test
    public void messageWhoseLastChunkIsShorterThanTheHeadPayloadArrivesWhole() {
        byte[] data = message(260);
        BcpManager.INSTANCE.sendMessage(data, ble, tracker);

        assertArrayEquals(data, loopBack());
        assertNull(BCPProtocol.INSTANCE.getSenderBuffer());
        assertNull(BCPProtocol.INSTANCE.getReceiverBuffer());
    }
}
