/*
 * Runs the BCP exchange with the tracker over BLE. Command and data-request methods build short
 * app packets. sendMessage has BCPProtocol split them into a sender buffer of frames, and
 * sendSenderBuffer writes those frames through BleService. Incoming notifications go to
 * retrieveBcpData, which rebuilds multi-frame messages in the receiver buffer, answers with acks
 * or nacks, and on incoming acks moves the sender buffer to its next frame or drops it. The shared
 * state is the two buffers held by BCPProtocol: while either is non-null, a new send is deferred
 * and posted again 100 ms later on the main looper.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper

import com.talnoria.esocialbike.mobileapp.bluetooth.BleDebuggerCsv
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.APP_TYPE_ID
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_MSG_START_FRAME
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_MSG_STOP_FRAME
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.TYPE_BCP
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.BLE_FOTA_DATA_REQ
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.ESB_BLE_FOTA_CMD
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.TYPE_BLE_FOTA
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.protocolInterfaces.BCPProtocol
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.util.BCPMessageBuffer
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService
import com.talnoria.esocialbike.mobileapp.util.FormatUtils

import java.util.Stack

import no.nordicsemi.android.ble.data.Data

/**
 * Manager to handle all the Bcp communication
 */
object BcpManager {
    /**
     * Listener to react when a request is timed out
     */
    var timeoutListener: BcpTimeoutListener? = null

    /**
     * Builds a ble command to Bcp data
     * @param cmd command to send
     * @return [ByteArray] bytes data
     */
    private fun buildRemoteCommand(cmd: TYPE_ESBVAR.REMOTE_CMD_TE): ByteArray {
        // Produces the three-byte packet [APP_TYPE_ESB, ESB_BLE_APP_ACTION, cmd]. Each value is
        // cut to its low byte by toByte, so only codes from 0 to 255 pass through unchanged.
        writeDebugLog("Writing: ESB_BLE_APP_ACTION - $cmd")
        val bytes = byteArrayOf(
            APP_TYPE_ID.APP_TYPE_ESB.value.toByte(),
            TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_ACTION.value.toByte(),
            cmd.value.toByte()
        )
        return bytes
    }

    /**
     * Builds a ble command to Bcp data
     * @param cmd command to send
     * @param payload bytes
     * @return [ByteArray] bytes data
     */
    private fun buildRemoteCommandWithPayload(cmd: TYPE_ESBVAR.REMOTE_CMD_TE, payload: ByteArray): ByteArray {
        writeDebugLog("Writing: ESB_BLE_APP_ACTION - $cmd")
        // Uses the same three-byte header as buildRemoteCommand, with payload appended after it
        // unchanged. An empty payload gives exactly the bytes buildRemoteCommand would produce.
        val bytes = byteArrayOf(
            APP_TYPE_ID.APP_TYPE_ESB.value.toByte(),
            TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_ACTION.value.toByte(),
            cmd.value.toByte()
        ) + payload
        return bytes
    }

    /**
     * Builds a ble data request packet
     * @param requestId command to send
     * @return [ByteArray] bytes data
     */
    private fun buildDataRequestPacket(requestId: TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE): ByteArray {
        writeDebugLog("Writing: ESB_BLE_APP_DATA_REQUEST - $requestId")
        // Request packets are [APP_TYPE_ESB, ESB_BLE_APP_DATA_REQUEST, requestId]. The third byte
        // selects which data block is being requested.
        val bytes = byteArrayOf(
            APP_TYPE_ID.APP_TYPE_ESB.value.toByte(),
            TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_DATA_REQUEST.value.toByte(),
            requestId.value.toByte()
        )
        return bytes
    }

    /**
     * Writes the given bytes to the device without going through the sender buffer.
     *
     * @param data bytes to write
     * @param bleService BleService where to send the data
     */
    internal fun sendAckMessageBCP(data: ByteArray, bleService: BleService, device: Tracker2BleService) {
        // Skips the busy check and both buffers, so it can be called while a sender or receiver
        // buffer is active. It writes to the same UUID string as every other write in this object.
        bleService.writeServiceData(device, "60a1c57d-de86-294c-b32a-0e7d8109a177", data)
    }

    /**
     * Sends all the packets of the given data without waiting for acks.
     *
     * @param data bytes to send
     * @param bleService BleService where to send the data
     */
    fun writeBCPDataNoAck(data: ByteArray, bleService: BleService, device: Tracker2BleService) {
        // Proceeds only when no exchange is in progress on either side. Otherwise the else branch
        // defers the whole call.
        if (BCPProtocol.receiverBuffer == null && BCPProtocol.senderBuffer == null) {
            // Unlike sendMessage, the data is cut into a flat list of packets rather than a framed
            // buffer, and no ack is awaited between packets.
            val packets = BCPProtocol.serializeMessageIntoBCPPackets(data)
            writeDebugLog("Sending n. " + packets.size + " packets")
            // An empty BCPMessageBuffer is installed only as a busy marker. While the loop runs,
            // sendMessage and this method see a non-null sender buffer and defer.
            BCPProtocol.setNewSenderBuffer(BCPMessageBuffer())
            for (packet in packets) {
                // skip writing once the sender buffer has been cleared
                if (BCPProtocol.senderBuffer != null) {
                    writeDebugLog("Write NoAck " + FormatUtils.bytesToHex(packet.data.value))
                    bleService.writeServiceData(device, "60a1c57d-de86-294c-b32a-0e7d8109a177", packet.data.value)
                }
            }
            // The marker is dropped right after the last write, so the link is free again as soon
            // as this returns. Nothing waits for the device to confirm receipt.
            BCPProtocol.clearSenderBuffer()
        } else {
            writeDebugLog("Busy. Attempt n. " + BCPProtocol.bufferBusyRetry)
            // bufferBusyRetry is read for the log before handleBufferRetry runs, so the log shows
            // the value as it stood on entry.
            BCPProtocol.handleBufferRetry()

            val handler = Handler(Looper.getMainLooper())
            // This retries through BcpSendNoAckTask after 100 ms on the main looper, which
            // re-checks the buffers.
            handler.postDelayed(BcpSendNoAckTask(data, bleService, device), 100)
        }
    }

    /**
     * Writes given data in debugger csv logger
     *
     * @param data [String] data to write
     */
    internal fun writeDebugLog(data: String) {
        // Every log line in this object goes through here. A line is written only when the BCP
        // debug level is enabled in BleDebuggerCsv.
        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.BCP)!!) {
            BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.BCP, data)
        }
    }

    /**
     * Sends the content of the sender buffer.
     *
     * @param bleService BleService where to send the data
     */
    private fun sendSenderBuffer(bleService: BleService, device: Tracker2BleService) {
        // Reads the shared sender buffer once, so the frame indexing below keeps working on this
        // reference even if the shared one is cleared meanwhile.
        val bcpBuffer: BCPMessageBuffer? = BCPProtocol.senderBuffer
        if (bcpBuffer != null) {
            // This is frame-by-frame mode: when the buffer expects an end-frame ack and frames
            // remain, only frame currentFrame is written. retrieveBcpData increments currentFrame
            // on each END_FRAME ack and calls back here. Example: with framesNumber 3, frame 0
            // goes out first, then successive acks send frames 1 and 2.
            if (bcpBuffer.ackFlagEndFrame && bcpBuffer.currentFrame < bcpBuffer.framesNumber) {
                writeDebugLog("Sending " + bcpBuffer.currentFrame + " frame")
                // buffer holds one Stack per frame. Iterating a Stack walks it bottom to top, so
                // packets go out in the order they were pushed.
                val frame = bcpBuffer.buffer[bcpBuffer.currentFrame]
                for (message in frame) {
                    // skip writing once the sender buffer has been cleared
                    if(BCPProtocol.senderBuffer != null){
                        writeDebugLog("Write sendFrame  " + FormatUtils.bytesToHex(message.data.value))
                        bleService.writeServiceData(device, "60a1c57d-de86-294c-b32a-0e7d8109a177", message.data.value)
                    }

                }
            } else {
                // Taken when no end-frame ack is expected, or when currentFrame is not below
                // framesNumber. It writes every frame in the buffer back to back.
                for (frame in bcpBuffer.buffer) {
                    for (data in frame) {
                        // skip writing once the sender buffer has been cleared
                        if(BCPProtocol.senderBuffer != null){
                            writeDebugLog("Write sendFrame  " + FormatUtils.bytesToHex(data.data.value))
                            bleService.writeServiceData(device, "60a1c57d-de86-294c-b32a-0e7d8109a177", data.data.value)
                        }

                    }
                }
            }
        } else {
            // With no sender buffer, nothing is written and only this log line records the call.
            writeDebugLog("Failed to find a buffer")
        }
    }

    /**
     * Sends the provided data.
     *
     * @param data ByteArray bytes to send
     * @param bleService BleService where to send the data
     * @param endOfC AckRequest ack requested for the message
     * @param clearSender Boolean clears the receiver and sender buffers before sending
     */
    @SuppressLint("MissingPermission")
    @JvmOverloads
    fun sendMessage(data: ByteArray, bleService: BleService, device: Tracker2BleService,
                           endOfC: BCPProtocol.AckRequest = BCPProtocol.AckRequest.END_FRAME_END_SESSION, clearSender: Boolean = false) {
        // clearSender drops any exchange in progress on both sides, so the busy test below passes
        // at once. Most device commands below pass true to pre-empt pending transfers, while most
        // data requests pass false and wait their turn.
        if (clearSender) {
            BCPProtocol.clearReceiverBuffer()
            BCPProtocol.clearSenderBuffer()
        }
        if (BCPProtocol.receiverBuffer == null && BCPProtocol.senderBuffer == null) {
            // endOfC is handed to the buffer builder together with the data. sendSenderBuffer
            // later picks its sending mode from the resulting buffer's ackFlagEndFrame.
            val bcpMessageBuffer = BCPProtocol.serializeMessageIntoBCPBuffer(data, endOfC)
            // setNewSenderBuffer can refuse and return false. In that case nothing is sent, and
            // this message is not retried.
            if (BCPProtocol.setNewSenderBuffer(bcpMessageBuffer)) {
                writeDebugLog("Sending sessionId: " + bcpMessageBuffer.sessionId)
                sendSenderBuffer(bleService, device)
            } else {
                writeDebugLog("Failed to create a new buffer: there is already a buffer")
            }
        } else {
            writeDebugLog("Busy. Attempt n. " + BCPProtocol.bufferBusyRetry)
            BCPProtocol.handleBufferRetry()

            val handler = Handler(Looper.getMainLooper())
            // Posts BcpSendTask after 100 ms on the main looper. The task is given only data and
            // the two services, not endOfC or clearSender.
            handler.postDelayed(BcpSendTask(data, bleService, device), 100)
        }
    }

    /** Retrieve ESB App packet type from payload */
    fun getEsbAppPacketType(payload: ByteArray): TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE {
        // The first payload byte is read as a signed value, so a byte of 0x80 reaches valueOf as
        // -128. An empty payload maps to ESB_BLE_APP_PACKET_INVALID without calling valueOf.
        return if (payload.isNotEmpty()) {
            TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(payload[0].toInt())
        } else TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_PACKET_INVALID
    }

    /** Retrieve ESB FOTA packet type from payload */
    fun getEsbFotaPacketType(payload: ByteArray): TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE {
        return if (payload.isNotEmpty()) {
            // Unlike getEsbAppPacketType, the first byte is widened as unsigned here, so 0x80
            // reaches valueOf as 128. An empty payload gives ESB_BLE_FOTA_PACKET_INVALID.
            TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.valueOf(payload[0].toUByte().toInt())
        } else TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.ESB_BLE_FOTA_PACKET_INVALID
    }

    /**
     * Requests the debugger to send BMS Dynamic 1 data
     *
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun requestBmsDynamic1(bleService: BleService, tracker2BleService: Tracker2BleService) {
        // Every request method below follows this shape: one three-byte data request sent with the
        // default ack option. All of them pass clearSender = false except requestTrkEvents.
        sendMessage(
            buildDataRequestPacket(TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_BMS_DYNAMIC_1),
            bleService, tracker2BleService, clearSender = false
        )
    }

    /**
     * Requests the debugger to send BMS Dynamic 2 data
     *
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun requestBmsDynamic2(bleService: BleService, tracker2BleService: Tracker2BleService) {
        sendMessage(
            buildDataRequestPacket(TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_BMS_DYNAMIC_2),
            bleService, tracker2BleService, clearSender = false
        )
    }

    /**
     * Requests the debugger to send BMS events data
     *
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun requestBmsEvents(bleService: BleService, tracker2BleService: Tracker2BleService) {
        sendMessage(
            buildDataRequestPacket(TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_BMS_EVENTS),
            bleService, tracker2BleService, clearSender = false
        )
    }

    /**
     * Requests the debugger to send BMS Static data
     *
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun requestBmsStatic(bleService: BleService, tracker2BleService: Tracker2BleService) {
        sendMessage(
            buildDataRequestPacket(TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_BMS_STATIC),
            bleService, tracker2BleService, clearSender = false
        )
    }

    /**
     * Requests the debugger to send MCU dynamic 1 data
     *
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun requestMcuDynamic1(bleService: BleService, tracker2BleService: Tracker2BleService) {
        sendMessage(
            buildDataRequestPacket(TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MCU_DYNAMIC_1),
            bleService, tracker2BleService, clearSender = false
        )
    }

    /**
     * Requests the debugger to send MCU dynamic 2 data
     *
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun requestMcuDynamic2(bleService: BleService, tracker2BleService: Tracker2BleService) {
        sendMessage(
            buildDataRequestPacket(TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MCU_DYNAMIC_2),
            bleService, tracker2BleService, clearSender = false
        )
    }

    /**
     * Requests the debugger to send MCU events data
     *
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun requestMcuEvents(bleService: BleService, tracker2BleService: Tracker2BleService) {
        sendMessage(
            buildDataRequestPacket(TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MCU_EVENTS),
            bleService, tracker2BleService, clearSender = false
        )
    }

    /**
     * Requests the debugger to send MCU Static data
     *
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun requestMcuStatic(bleService: BleService, tracker2BleService: Tracker2BleService) {
        sendMessage(
            buildDataRequestPacket(TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MCU_STATIC),
            bleService, tracker2BleService, clearSender = false
        )
    }

    /**
     * Requests the debugger to send Tracker events data
     *
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun requestTrkEvents(bleService: BleService, tracker2BleService: Tracker2BleService) {
        // This is the only data request that passes clearSender = true. It discards both buffers
        // and is sent at once, even in the middle of another transfer.
        sendMessage(
            buildDataRequestPacket(TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_TRK_EVENTS),
            bleService, tracker2BleService, clearSender = true
        )
    }

    /**
     * Requests the debugger to send Tracker Static data
     *
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun requestTrkStatic(bleService: BleService, tracker2BleService: Tracker2BleService) {
        sendMessage(
            buildDataRequestPacket(TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_TRK_STATIC),
            bleService, tracker2BleService, clearSender = false
        )
    }

    /**
     * According to the data received from the Debugger, calls the proper method.
     *
     * @param array ByteArray bytes
     * @param bleService BleService where to send the data
     * @param tracker2BleService Tracker2BleService where to send the data
     * @return [ByteArray]
     */
    fun retrieveBcpData(array: ByteArray, bleService: BleService, tracker2BleService: Tracker2BleService): ByteArray? {
        // Stays null unless a message is complete, either at the end of a multi-frame session or
        // from a single-frame data packet. Acks, nacks, partial frames and rejected packets all
        // return null.
        var payload: ByteArray?
        payload = null
        // Wraps the raw bytes in the Nordic BLE library Data type, whose size and value are read
        // below.
        val message = Data(array)

        /** Normally the firmware doesn't send packets bigger than 20 bytes */
        if (message.size() > 0 && message.size() <= TYPE_BCP.BCP_MAX_PCKT_SIZE.value) {
            // The size check above guarantees at least one byte, so reading byteValues[0] below
            // stays in bounds.
            val byteValues: ByteArray = message.value!!
            // The first byte is turned into its unsigned value and then an 8-character bit string.
            // Byte -64 gives (-64+256)%256 = 192, that is "11000000", and byte 5 gives "101"
            // padded to "00000101". The two leading bits select the message type; the third bit
            // separates single-frame data from acks below.
            val binaryString =
                String.format("%8s", Integer.toBinaryString((byteValues[0] + 256) % 256))
                    .replace(' ', '0')
            val typeMessage =
                BCPProtocol.getTypeMessage(binaryString.substring(0, 2))
            when {
                // Multi-frame packets (HEAD, CENTRAL, TAIL) build up the receiver buffer.
                // Single-frame packets carry data, acks or nacks in one piece.
                BCPProtocol.isMultiFrame(typeMessage) -> {
                    var receiverBuffer: BCPMessageBuffer? = BCPProtocol.receiverBuffer
                    // A new receiver buffer is opened only by a HEAD packet when none exists. A
                    // CENTRAL or TAIL that arrives with no open buffer is dropped by the null
                    // check below.
                    if (typeMessage == BCPProtocol.TypeMessage.HEAD && receiverBuffer == null) {
                        receiverBuffer = BCPProtocol.createNewReceiverBuffer()
                        val frame = BCP_MSG_START_FRAME()
                        frame.Deserialize(byteValues)
                        // The sync type is compared against END_FRAME, END_SESSION and their
                        // bitwise OR, so a HEAD asking for both sets both flags. Any other value
                        // leaves both flags false: no acks are sent for that session, and any
                        // rejected frame ends it.
                        receiverBuffer.ackFlagEndFrame =
                            frame.UINT8_SyncMsgType!!.value.toByte() == TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_FRAME.value.toByte() ||
                                    frame.UINT8_SyncMsgType!!.value.toByte() == (TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_FRAME.value or TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_SESSION.value).toByte()
                        receiverBuffer.ackFlagEndSession =
                            frame.UINT8_SyncMsgType!!.value.toByte() == TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_SESSION.value.toByte() ||
                                    frame.UINT8_SyncMsgType!!.value.toByte() == (TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_FRAME.value or TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_SESSION.value).toByte()
                        // framesNumber is taken from the opening HEAD only. Completion below is
                        // detected when the number of accepted frame stacks equals it.
                        receiverBuffer.framesNumber = frame.UINT16_FramesNumber!!.value
                        receiverBuffer.sessionId = frame.UINT8_SessionID!!.value
                        writeDebugLog(
                            "Communication began: session: " + receiverBuffer.sessionId + ", frames number: " +
                                    receiverBuffer.framesNumber
                        )
                    }
                    if (receiverBuffer != null) {
                        when (typeMessage) {
                            // Each HEAD starts a new frame stack, and CENTRAL packets are pushed
                            // onto the current one. The HEAD's CRC and size are kept so the frame
                            // can be checked when its TAIL arrives.
                            BCPProtocol.TypeMessage.HEAD, BCPProtocol.TypeMessage.CENTRAL -> {
                                if (typeMessage == BCPProtocol.TypeMessage.HEAD) {
                                    val frame = BCP_MSG_START_FRAME()
                                    frame.Deserialize(byteValues)
                                    // currentCrc and currentFrameSize are overwritten by every
                                    // HEAD, so they describe the frame whose TAIL comes next.
                                    receiverBuffer.currentCrc = frame.WORD_FrameCrc!!.value
                                    receiverBuffer.currentFrameSize = frame.UINT16_FrameSize!!.value
                                    receiverBuffer.currentFrame = frame.BYTE_FrameID!!.value.toInt()
                                    receiverBuffer.buffer.add(Stack<BCPProtocol.TypedData>())
                                    val handler = Handler(Looper.getMainLooper())
                                    // Each frame start schedules a BcpSessionTimeoutTask 4 s
                                    // later, carrying this session and frame id. It is posted
                                    // whether or not the frame completes first.
                                    handler.postDelayed(BcpSessionTimeoutTask(frame.UINT8_SessionID!!.value, frame.BYTE_FrameID!!.value.toInt(), bleService, tracker2BleService), 4000)
                                }
                                else {
                                    val handler = Handler(Looper.getMainLooper())
                                    // Each CENTRAL packet schedules a BcpPacketTimeoutTask 1 s
                                    // later. It carries the received packet count as read before
                                    // this packet is pushed below.
                                    handler.postDelayed(BcpPacketTimeoutTask(receiverBuffer.getCurrentPacketCountReceived(), bleService, tracker2BleService), 1000)
                                }
                                receiverBuffer.buffer.last().push(BCPProtocol.TypedData(typeMessage, message))
                                writeDebugLog("Current frame in buffer " + receiverBuffer.currentFrame)
                            }
                            BCPProtocol.TypeMessage.TAIL -> {
                                // The TAIL is pushed first, so deserializeFrameBCP rebuilds the
                                // whole frame, HEAD to TAIL, from the stack.
                                receiverBuffer.buffer.last().push(
                                    BCPProtocol.TypedData(
                                        typeMessage, message
                                    )
                                )
                                val frame = BCP_MSG_STOP_FRAME()
                                frame.Deserialize(byteValues)
                                writeDebugLog("Current frame in buffer " + receiverBuffer.currentFrame)

                                val frameData =
                                    BCPProtocol.deserializeFrameBCP(receiverBuffer.buffer.last())

                                // A frame is accepted only if four things hold: its CRC16 matches
                                // the HEAD's, its length matches the HEAD's, checkStackFrameIDs
                                // passes for the stack, and it follows the last accepted frame.
                                // Example: lastSuccessfulFrame 4 accepts only id 5. With
                                // framesNumber at least 63, lastSuccessfulFrame 63 also accepts id
                                // 0, since 63 - 63 = 0.
                                if ((BCPProtocol.computeCRC16(frameData) == receiverBuffer.currentCrc
                                    && receiverBuffer.currentFrameSize == frameData.size &&
                                        BCPMessageBuffer.checkStackFrameIDs(receiverBuffer.buffer.last()))
                                    && (receiverBuffer.lastSuccessfulFrame == frame.BYTE_FrameID!!.value - 1 ||
                                            (receiverBuffer.framesNumber >= 63 && (receiverBuffer.lastSuccessfulFrame - 63 == frame.BYTE_FrameID!!.value.toInt())))
                                ) {
                                    if (receiverBuffer.ackFlagEndFrame || receiverBuffer.ackFlagEndSession) {
                                        // The end-session ack goes out only on the last frame,
                                        // once the stack count has reached framesNumber. Earlier
                                        // frames get an end-frame ack if that flag is set. If
                                        // neither applies, data is null and nothing is written.
                                        val data =
                                            if (receiverBuffer.ackFlagEndSession && receiverBuffer.framesNumber == receiverBuffer.buffer.size) {
                                                writeDebugLog(
                                                    "Creating and sending ack end session with sessionID: " +
                                                            receiverBuffer.sessionId
                                                )
                                                BCPProtocol.createAckMessage(
                                                    receiverBuffer.sessionId,
                                                    frame.BYTE_FrameID!!,
                                                    TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_SESSION.value
                                                )
                                            } else { if (receiverBuffer.ackFlagEndFrame) {
                                                writeDebugLog(
                                                    "Creating and sending ack end frame with sessionID: " +
                                                            receiverBuffer.sessionId
                                                )
                                                BCPProtocol.createAckMessage(
                                                    receiverBuffer.sessionId,
                                                    frame.BYTE_FrameID!!,
                                                    TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_FRAME.value
                                                )
                                            } else null
                                        }
                                        data?.let {
                                            bleService.writeServiceData(
                                                tracker2BleService,
                                                "60a1c57d-de86-294c-b32a-0e7d8109a177",
                                                it
                                            )
                                            // failedAttempts restarts at zero only when an ack is
                                            // actually written.
                                            receiverBuffer.failedAttempts = 0
                                        }
                                    }
                                    // Recorded even when no ack was sent, because the ordering
                                    // test above compares the next frame's id against it.
                                    receiverBuffer.lastSuccessfulFrame = frame.BYTE_FrameID!!.value.toInt()
                                    writeDebugLog("Last successful frame in buffer " + receiverBuffer.lastSuccessfulFrame)

                                    // The message is complete once one stack per expected frame
                                    // has been accepted. The shared receiver buffer is cleared so
                                    // the next HEAD opens a new session, while the payload is
                                    // built from the local reference still held here.
                                    if (receiverBuffer.framesNumber == receiverBuffer.buffer.size) {
                                        writeDebugLog(
                                            "Communication ended, data: " +
                                                    FormatUtils.bytesToHex(receiverBuffer.buildMessage())
                                        )
                                        BCPProtocol.clearReceiverBuffer()
                                        writeDebugLog("Clear receiver buffer from success")
                                        payload = receiverBuffer.buildMessage()
                                    }

                                } else {
                                    // A rejected frame is nacked only when end-frame acks are on,
                                    // and only while failedAttempts is below 3. Counts 0, 1 and 2
                                    // each produce a nack; a fourth rejection in a row clears the
                                    // session.
                                    if (receiverBuffer.ackFlagEndFrame && receiverBuffer.failedAttempts < 3) {
                                        // The TAIL is parsed again here only to read its frame id
                                        // for the nack.
                                        val frame = BCP_MSG_STOP_FRAME()
                                        frame.Deserialize(byteValues)
                                        val data = BCPProtocol.createNackMessage(
                                            receiverBuffer.sessionId,
                                            frame.BYTE_FrameID!!,
                                            BCPProtocol.AckRequest.END_FRAME.value
                                        )
                                        // Dropping the failed frame's stack keeps buffer.size
                                        // equal to the number of accepted frames, which the
                                        // completion test relies on. It also lets the resent frame
                                        // start a fresh stack at its HEAD.
                                        receiverBuffer.buffer.remove(receiverBuffer.buffer.last())
                                        receiverBuffer.failedAttempts++
                                        writeDebugLog("Failed attempt n. " + receiverBuffer.failedAttempts)
                                        writeDebugLog(
                                            "Creating and sending nack end frame with sessionID: " +
                                                    receiverBuffer.sessionId
                                        )

                                        bleService.writeServiceData(
                                            tracker2BleService,
                                            "60a1c57d-de86-294c-b32a-0e7d8109a177",
                                            data
                                        )
                                    } else {
                                        // Logs failedAttempts + 1 because this rejection is never
                                        // added to the counter before the session is dropped.
                                        writeDebugLog("Failed attempt n. " + (receiverBuffer.failedAttempts + 1))
                                        writeDebugLog("Clear receiver buffer from failure")
                                        // When end-frame acks are off, or three nacks were already
                                        // sent, the whole session is discarded and null is
                                        // returned.
                                        BCPProtocol.clearReceiverBuffer()
                                    }
                                }
                            }
                            else -> {}
                        }
                    }
                }
                BCPProtocol.isSingleFrame(typeMessage) -> {
                    val singleTypeMessage =
                        BCPProtocol.getSingleTypeMessage(binaryString[2])
                    // A single-frame data packet carries a complete message by itself, so the
                    // receiver buffer is not touched.
                    if (singleTypeMessage == BCPProtocol.TypeMessage.SINGLE) {
                        val receivedData =
                            BCPProtocol.parseReceivedSingleFrame(BCPProtocol.TypedData(singleTypeMessage!!, message))
                        if (receivedData != null) {
                            // Only an END_SESSION sync type triggers an ack for a single frame.
                            // The ack carries frame id 0.
                            if (receivedData.UINT8_SyncMsgType!!.value.toByte() == TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_SESSION.value.toByte()) {
                                val ackMessage =
                                    BCPProtocol.createAckMessage(
                                        receivedData.UINT8_SessionID!!.value,
                                        BYTE_T(0.toShort()),
                                        TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_SESSION.value
                                    )
                                writeDebugLog(
                                    "Creating and sending ack end session with sessionID: " +
                                            receivedData.UINT8_SessionID!!.value
                                )

                                bleService.writeServiceData(
                                    tracker2BleService,
                                    "60a1c57d-de86-294c-b32a-0e7d8109a177",
                                    ackMessage
                                )
                            }
                            // payload becomes non-null, possibly empty, for every parsed single
                            // frame, whether or not an ack was sent.
                            payload = byteArrayOf()
                            val vData: Array<BYTE_T> = receivedData.vBYTE_SF_BleCommPayload!!

                            // Insert the packet payload into the complete bleCommPayload
                            for (payloadData in vData) {
                                // Copies entries only while fewer than UINT8_PayloadDataSize bytes
                                // have been collected, so any entries beyond that are dropped.
                                // Example: with size 3 and a 5-entry vector, the first 3 bytes are
                                // kept. Each append builds a new array.
                                if (payload!!.size < receivedData.UINT8_PayloadDataSize!!.value) {
                                    payload = payload!! + payloadData.value.toByte()
                                }
                            }
                        }
                    } else {
                        // Any single-frame packet that is not SINGLE is read as an ack or nack for
                        // a message this side sent.
                        val receivedAck =
                            BCPProtocol.deserializeReceivedAck(BCPProtocol.TypedData(singleTypeMessage!!, message))
                        if (receivedAck != null) {
                            // The ack is stored in BCPProtocol before it is acted on, whatever its
                            // kind.
                            BCPProtocol.setLastAckReceived(receivedAck)
                            // App-layer and link-layer acks are handled alike. Any other layer
                            // value takes the nack branch.
                            if (receivedAck!!.ENUM_SyncMsgLayer === TYPE_BCP.BCP_SYNC_MSG_LAYER_TE.BCP_APP_LAYER_ACK || receivedAck!!.ENUM_SyncMsgLayer === TYPE_BCP.BCP_SYNC_MSG_LAYER_TE.BCP_LINK_LAYER_ACK) {
                                writeDebugLog("Received ack with session id: " + receivedAck!!.UINT8_SessionID!!.value)
                                if (receivedAck!!.UINT8_SyncMsgType!!.value == TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_FRAME.value.toShort()) {
                                    // On an END_FRAME ack, the sender moves to its next frame with
                                    // the failure count reset, and sendSenderBuffer writes that
                                    // frame.
                                    BCPProtocol.senderBuffer?.currentFrame = BCPProtocol.senderBuffer!!.currentFrame + 1
                                    BCPProtocol.senderBuffer?.failedAttempts = 0
                                    BCPProtocol.senderBuffer?.let {
                                        sendSenderBuffer(bleService, tracker2BleService)
                                    }
                                }
                                if (receivedAck!!.UINT8_SyncMsgType!!.value == TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_SESSION.value.toShort()) {
                                    // An END_SESSION ack ends the outgoing message by freeing the
                                    // sender buffer, so later sends are no longer seen as busy.
                                    BCPProtocol.clearSenderBuffer()
                                }
                            } else {
                                writeDebugLog("Received nack")
                                if (receivedAck!!.UINT8_SyncMsgType!!.value == TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_FRAME.value.toShort() ||
                                    receivedAck!!.UINT8_SyncMsgType!!.value == TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_SESSION.value.toShort()
                                ) {
                                    BCPProtocol.senderBuffer?.let {
                                        // A timeout nack adds 10 before the usual 1, so from 0 the
                                        // count jumps to 11 and the message is dropped at once. A
                                        // plain nack resends through sendSenderBuffer: counts 1
                                        // and 2 resend, and the third nack in a row clears the
                                        // buffer.
                                        if (receivedAck.vBYTE_SYNC_BleCommPayload[0].value == TYPE_BCP.BCP_NACK_SPECIAL_VALUES_TE.BCP_NACK_ID_TIMEOUT.value.toShort())
                                            it.failedAttempts = it.failedAttempts + 10
                                        it.failedAttempts = it.failedAttempts + 1
                                        if (it.failedAttempts < 3) {
                                            sendSenderBuffer(bleService, tracker2BleService)
                                        } else BCPProtocol.clearSenderBuffer()
                                    }
                                    // Any END_FRAME or END_SESSION nack also discards an incoming
                                    // session in progress, so neither buffer is left open.
                                    BCPProtocol.receiverBuffer?.let { BCPProtocol.clearReceiverBuffer() }
                                }
                            }
                        }
                    }
                }
                else -> {
                    // Leading bits that are neither multi-frame nor single-frame leave payload
                    // null.
                    writeDebugLog("Data structure ween't recognized: invalid data")
                }
            }
        } else if (message.size() <= 0) {
            // Packets outside the accepted size range are only logged, and null is returned.
            writeDebugLog("No data received: size is negative")
        } else if (message.size() > 20) {
            writeDebugLog("Data received is bigger than expected 20 bytes")
        }
        return payload
    }

    /**
     * Retrieve the pure payload from a BCP packet.
     *
     * @param data packet bytes
     */
    fun retrievePayload(data: ByteArray): ByteArray {
        // Drops only the first byte, so [01, AA, BB] becomes [AA, BB]. An empty or one-byte array
        // yields an empty array.
        return data.asList()
            .filterIndexed { i, _ -> i > 0 }
            .toByteArray()
    }

    /**
     * Option to send an ANTITHEFT command
     *
     * @param enabled boolean true enables anti-theft features
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun sendAntiTheftCommand(enabled: Boolean, bleService: BleService, tracker2BleService: Tracker2BleService) {
        // Enable / disable anti theft
        val bcpData = buildRemoteCommandWithPayload(
            TYPE_ESBVAR.REMOTE_CMD_TE.REMOTE_CMD_ANTITHEFT,
            byteArrayOf(if (enabled) TYPE_ESBVAR.ANTITHEFT_CMD_TE.ANTITHEFT_CMD_SET.value.toByte() else TYPE_ESBVAR.ANTITHEFT_CMD_TE.ANTITHEFT_CMD_RESET.value.toByte())
        )

        // The anti-theft packet is [APP_TYPE_ESB, ACTION, REMOTE_CMD_ANTITHEFT, SET or RESET].
        // clearSender = true aborts any transfer in progress so the command goes out immediately.
        sendMessage(bcpData, bleService ,tracker2BleService, clearSender = true)
    }

    /**
     * Option to send anti-theft mode
     *
     * @param code mode to be set
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun sendAntiTheftModeCommand(code: Int, bleService: BleService, tracker2BleService: Tracker2BleService) {
        // Get anti-theft mode as two little-endian bytes
        val para_bleAntiTheftMode = code.toUShort()
        // toUShort keeps the low 16 bits of code, and the low byte goes first. Code 258 (0x0102)
        // gives [02, 01]; 70000 wraps to 4464 (0x1170) and gives [70, 11].
        val para_bleAntiTheftMode_Byte = para_bleAntiTheftMode.toByte()
        var byteArray = byteArrayOf(para_bleAntiTheftMode_Byte)
        byteArray +=(para_bleAntiTheftMode.toInt() shr 8).toByte()

        // Build the action packet carrying the anti-theft mode
        val bcpData = byteArrayOf(
            APP_TYPE_ID.APP_TYPE_ESB.value.toByte(),
            TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_ACTION.value.toByte(),
            TYPE_ESBVAR.REMOTE_CMD_TE.REMOTE_CMD_BIKE_PERIPHERAL.value.toByte()
        ) + byteArray

        // The header matches what buildRemoteCommandWithPayload would make for
        // REMOTE_CMD_BIKE_PERIPHERAL, with the two mode bytes after the command byte. It is built
        // inline, so no debug line is logged for it.
        sendMessage(bcpData, bleService, tracker2BleService, clearSender = true)
    }

    /**
     * Option to enable / disable the crash detection
     *
     * @param enabled boolean true enables crash detection, which also resets a detected crash
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun sendCrashDetectionCommand(enabled: Boolean, bleService: BleService, tracker2BleService: Tracker2BleService) {
        val bcpData = buildRemoteCommandWithPayload(
            TYPE_ESBVAR.REMOTE_CMD_TE.REMOTE_CMD_CRASH_DETECTION,
            byteArrayOf(if (enabled) TYPE_ESBVAR.CRASH_DETECTION_CMD_TE.CRASH_DETECTION_CMD_ENABLE.value.toByte() else TYPE_ESBVAR.CRASH_DETECTION_CMD_TE.CRASH_DETECTION_CMD_DISABLE.value.toByte())
        )

        // The crash-detection packet is [APP_TYPE_ESB, ACTION, REMOTE_CMD_CRASH_DETECTION, ENABLE
        // or DISABLE], sent at once by clearing both buffers first.
        sendMessage(bcpData, bleService, tracker2BleService, clearSender = true)
    }

    /**
     * Option to force FOTA
     *
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun sendForceOtaCommand(bleService: BleService, tracker2BleService: Tracker2BleService) {
        // Force OTA download
        val bcpData = buildRemoteCommand(TYPE_ESBVAR.REMOTE_CMD_TE.REMOTE_CMD_OTA_START)

        // Carries no payload byte, so the packet is just the three-byte header from
        // buildRemoteCommand.
        sendMessage(bcpData, bleService, tracker2BleService, clearSender = true)
    }

    /**
     * Option to send BLE data request
     *
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun sendFotaDataRequest(bleService: BleService, tracker2BleService: Tracker2BleService) {
        // Request FOTA status
        val dataRequest = BLE_FOTA_DATA_REQ()
        dataRequest.apply {
            ENUM_OtaBleDataReqId = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.ESB_BLE_FOTA_STATUS
        }

        // The array is sized from the structure's size constant, and Serialize fills it starting
        // at offset 0. The packet is therefore one APP_TYPE_FOTA byte followed by exactly that
        // many bytes.
        val requestArray = ByteArray(BLE_FOTA_DATA_REQ.UINT32_BLE_FOTA_DATA_REQ_SIZE.value.toInt())
        dataRequest.Serialize(requestArray, UINT32_T(0L))

        var otaBleData: ByteArray? = byteArrayOf()
        otaBleData = otaBleData!!.plus(APP_TYPE_ID.APP_TYPE_FOTA.value.toByte())
        otaBleData = otaBleData!!.plus(requestArray)

        sendMessage(otaBleData!!, bleService, tracker2BleService, clearSender = true)
    }

    /**
     * Option to send FOTA start install command
     *
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun sendFotaStartInstallCommand(bleService: BleService, tracker2BleService: Tracker2BleService) {
        // Start FOTA
        val dataRequest = ESB_BLE_FOTA_CMD()
        dataRequest.apply {
            ENUM_FotaCmd = TYPE_BLE_FOTA.ESB_BLE_FOTA_CMD_TYPE_TE.ESB_BLE_FOTA_CMD_INST_START
            ENUM_FotaType = TYPE_BLE_FOTA.ESB_BLE_FOTA_TYPE_TE.ESB_BLE_FOTA_TYPE_EXTERNAL_DEV
        }

        // Framed the same way as sendFotaDataRequest: one APP_TYPE_FOTA byte, then the serialized
        // command of UINT32_ESB_BLE_FOTA_CMD_SIZE bytes. There is no ESB_BLE_APP packet-type byte.
        val requestArray = ByteArray(ESB_BLE_FOTA_CMD.UINT32_ESB_BLE_FOTA_CMD_SIZE.value.toInt())
        dataRequest.Serialize(requestArray, UINT32_T(0L))

        var otaBleData: ByteArray? = byteArrayOf()
        otaBleData = otaBleData!!.plus(APP_TYPE_ID.APP_TYPE_FOTA.value.toByte())
        otaBleData = otaBleData!!.plus(requestArray)

        sendMessage(otaBleData!!, bleService, tracker2BleService, clearSender = true)
    }

    /**
     * Option to send a LOCK ON or OFF
     *
     * @param locked boolean, true enables the lock function
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun sendLockCommand(locked: Boolean, bleService: BleService, tracker2BleService: Tracker2BleService) {
        // Lock uses the bike-peripheral command with a LOCK_ON or LOCK_OFF byte. It shares its
        // command id with sendAntiTheftModeCommand, but carries one payload byte instead of two.
        val bcpData = buildRemoteCommandWithPayload(
            TYPE_ESBVAR.REMOTE_CMD_TE.REMOTE_CMD_BIKE_PERIPHERAL,
            byteArrayOf(if (locked) TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE.BIKE_PERIPHERAL_LOCK_ON.value.toByte() else TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE.BIKE_PERIPHERAL_LOCK_OFF.value.toByte())
        )

        sendMessage(bcpData, bleService, tracker2BleService, clearSender = true)
    }

    /**
     * Option to reset the alarm
     *
     * @param alarmSource to be reset
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun sendResetAlarmCommand(alarmSource: TYPE_ESBVAR.ALARM_SOURCE_TE, bleService: BleService, tracker2BleService: Tracker2BleService) {
        // Reset the alarm of the given source
        val bcpData = buildRemoteCommandWithPayload(
            TYPE_ESBVAR.REMOTE_CMD_TE.REMOTE_CMD_ALARM_RESET, byteArrayOf(alarmSource.value.toByte())
        )

        // The alarm source's enum value, cut to a byte, becomes the single payload byte after
        // REMOTE_CMD_ALARM_RESET.
        sendMessage(bcpData, bleService, tracker2BleService, clearSender = true)
    }

    /**
     * Option to send a SOFT RESET
     *
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun sendSoftResetCommand(bleService: BleService, tracker2BleService: Tracker2BleService) {
        // Soft reset command
        val bcpData = buildRemoteCommand(TYPE_ESBVAR.REMOTE_CMD_TE.REMOTE_CMD_SOFT_RESET)

        // Header only. With clearSender = true, a reset request is never queued behind another
        // transfer.
        sendMessage(bcpData, bleService, tracker2BleService, clearSender = true)
    }

    /**
     * Option to enable / disable the user registration
     *
     * @param registered boolean true enables user registration
     * @param bleService BleService where to send the data
     */
    @SuppressLint("MissingPermission")
    fun sendUserRegistrationCommand(registered: Boolean, bleService: BleService, tracker2BleService: Tracker2BleService) {
        // Enable / disable user registration
        val bcpData = buildRemoteCommandWithPayload(
            TYPE_ESBVAR.REMOTE_CMD_TE.REMOTE_CMD_USER_REGISTRATION,
            byteArrayOf(if (registered) TYPE_ESBVAR.USER_REGISTRATION_CMD_TE.USER_REGISTRATION_CMD_ON.value.toByte() else TYPE_ESBVAR.USER_REGISTRATION_CMD_TE.USER_REGISTRATION_CMD_OFF.value.toByte())
        )

        // Unlike the other device commands, this one passes clearSender = false. If a transfer is
        // in progress, it is deferred through BcpSendTask instead of pre-empting it.
        sendMessage(bcpData, bleService, tracker2BleService, clearSender = false)
    }

    /**
     * Callback type held by timeoutListener.
     */
    interface BcpTimeoutListener {
        fun onBcpRequestTimedOut()
    }
}
