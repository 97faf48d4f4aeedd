package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.protocolInterfaces

import com.talnoria.esocialbike.mobileapp.bluetooth.BleDebuggerCsv
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_MSG_BODY_FRAME
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_MSG_SINGLE_FRAME_ACK
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_MSG_SINGLE_FRAME_DATA
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_MSG_START_FRAME
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_MSG_STOP_FRAME
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.RANGE_BCP.RANGE_BCP
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.TYPE_BCP.BCP_MSG_ID_TE
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.TYPE_BCP.BCP_NACK_SPECIAL_VALUES_TE
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.TYPE_BCP.BCP_SINGLE_FRAME_TYPE_TE.BCP_SINGLE_FRAME_DATA
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.TYPE_BCP.BCP_SINGLE_FRAME_TYPE_TE.BCP_SINGLE_FRAME_SYNC
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.TYPE_BCP.BCP_SYNC_MSG_LAYER_TE.BCP_APP_LAYER_ACK
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.TYPE_BCP.BCP_SYNC_MSG_LAYER_TE.BCP_APP_LAYER_NACK
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_FRAME
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.TYPE_BCP.BCP_SYNC_MSG_TYPE_TE.BCP_SYNC_MSG_END_SESSION
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.WORD_T
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.util.BCPMessageBuffer
import no.nordicsemi.android.ble.common.util.CRC16
import no.nordicsemi.android.ble.data.Data
import java.util.Stack
import java.util.UUID
import kotlin.experimental.or

/**
 * A singleton: the session and frame counters, both buffers and the last ack are shared by every
 * caller of this object.
 */
object BCPProtocol : ProtocolInterface {

    // Service & Chars UUIDs
    val EBIKE_BCP_SERVICE_UUID: UUID = UUID.fromString("60a1c57c-de86-294c-b32a-0e7d8109a177")
    val BCP_DATA_TX_CHARACTERISTIC_UUID: UUID = UUID.fromString("60a1c57d-de86-294c-b32a-0e7d8109a177") // Write
    val BCP_DATA_RX_CHARACTERISTIC_UUID: UUID = UUID.fromString("60a1c57e-de86-294c-b32a-0e7d8109a177") // Read, Notify

    // BCP timeouts
    const val TIMEOUT_SLOW_CONNECTION: Long = 1000
    const val TIMEOUT_FRAME_COMMUNICATION: Long = 4000
    const val TIMEOUT_ACK_STOP_FRAME: Long = 1000
    const val TIMEOUT_BUSY_BUFFER_RETRY: Long = 100

    var bufferBusyRetry = 0
        private set
    private var sessionIdCounter: Short = -1
    private var frameIdCounter: Short = -1

    const val TAG_BCP = "BCP"

    var senderBuffer: BCPMessageBuffer? = null
        private set
    var receiverBuffer: BCPMessageBuffer? = null
        private set
    private var lastAckReceived: BCP_MSG_SINGLE_FRAME_ACK? = null // this variable track the last ack delivered to the public

    // Enums TypeMessage (used into the packets list)
    enum class TypeMessage{
        /**
         * HEAD, CENTRAL and TAIL together carry one chunk of a split message. SINGLE and ACK stand
         * alone. INVALID is returned for unrecognised bit patterns.
         */
        HEAD, CENTRAL, TAIL, SINGLE, ACK, INVALID
    }

    // Ack Request in BCP_SINGLE_FRAME_DATA
    enum class AckRequest(val value: Int){

        NO_ACK(0),
        START_FRAME(1),
        END_FRAME(2),
        END_SESSION(4),
        /**
         * The values are bit flags: 6 is END_FRAME (2) or END_SESSION (4).
         */
        END_FRAME_END_SESSION(6)
    }

    /**
     * The type selects which frame class is used to deserialize data.
     */
    class TypedData (val messageType: TypeMessage, val data: Data)

    fun deserializeReceivedAck(input: TypedData):BCP_MSG_SINGLE_FRAME_ACK?{
        var output : BCP_MSG_SINGLE_FRAME_ACK? = null

        /**
         * Returns null, without reading data, for any type other than ACK.
         */
        if (input.messageType == TypeMessage.ACK) {
            output = BCP_MSG_SINGLE_FRAME_ACK()
            output.Deserialize(input.data.value)
        }
        return output
    }

    fun parseReceivedSingleFrame(input: TypedData): BCP_MSG_SINGLE_FRAME_DATA? {
        var output : BCP_MSG_SINGLE_FRAME_DATA? = null

        // Returns null for any type other than SINGLE.
        if (input.messageType == TypeMessage.SINGLE) {
            output = BCP_MSG_SINGLE_FRAME_DATA()
            output.Deserialize(input.data.value)
        }
        else {
            val error = "wrong type message: ${input.messageType}. Only Single frame accepted"
        }
        return output
    }

    /**
     * The Private Method that generates Session Id handling the counter.
     */
    private fun nextSessionId() : Short {
        // Session ids cycle through 0..31. The counter starts at -1, so the first id is 0. Each
        // new session resets the frame counter to -1, so its first frame id is 0.
        if (sessionIdCounter >= 31)
            sessionIdCounter = 0
        else
            sessionIdCounter++
        frameIdCounter = -1
        return sessionIdCounter
    }

    /**
     * The Private Method that generates Frame Id handling the counter.
     */
    private fun nextFrameId() : Short {
        // Frame ids cycle through 0..63 and wrap to 0, so a message of more than 64 chunks reuses
        // ids within one session.
        if (frameIdCounter >= 63)
            frameIdCounter = 0
        else
            frameIdCounter++
        return frameIdCounter
    }

    /**
     * Clears the Session Id and Frame Id counters to start a new session.
     */
    fun clearBCPId(){
        sessionIdCounter = -1
        frameIdCounter = -1
    }

    /**
     * Creates and returns a new instance of BCPMessageBuffer to serve as the receiver buffer.
     *
     * @return A new instance of BCPMessageBuffer that has been assigned to the receiver buffer.
     */
    fun createNewReceiverBuffer() : BCPMessageBuffer {
        receiverBuffer = BCPMessageBuffer()
        return receiverBuffer as BCPMessageBuffer
    }

    /**
     * Sets a new sender buffer if it is currently null.
     *
     * @param newBuffer The new BCPMessageBuffer instance to be set as the sender buffer.
     * @return True if the sender buffer was successfully set, false if it was already set.
     */
    fun setNewSenderBuffer(newBuffer: BCPMessageBuffer) : Boolean{
        // A new sender buffer is taken only when none is held. clearSenderBuffer has to run before
        // another one can be set.
        return if (senderBuffer == null){
            senderBuffer = newBuffer
            true
        }else{
            false
        }
    }

    /**
     * Handles the retry logic when a buffer is busy.
     *
     * This function attempts to resolve the busy state by incrementing the retry count. If the retry count
     * exceeds two, it clears both the sender and receiver buffers, resets the retry count, and logs the action.
     */
    fun handleBufferRetry() {
        // Three calls raise the count to 3. The fourth call drops both buffers and resets the
        // count to 0.
        if (bufferBusyRetry < 3) {
            bufferBusyRetry++
        } else {
            clearReceiverBuffer()
            clearSenderBuffer()
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.BCP) && BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.BCP)) BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.BCP, "Clearing from busy retry n.3 both buffers.")
            bufferBusyRetry = 0
        }
    }

    /**
     * Retrieve the current busy buffer retry count.
     */
    @JvmName("currentBufferBusyRetry")
    fun getBufferBusyRetry(): Int{
        return bufferBusyRetry
    }

    /**
     * Retrieve the current sender Buffer or null.
     */
    @JvmName("currentSenderBuffer")
    fun getSenderBuffer(): BCPMessageBuffer?{
        return senderBuffer
    }

    /**
     * Retrieve the current receiver Buffer or null.
     */
    @JvmName("currentReceiverBuffer")
    fun getReceiverBuffer() : BCPMessageBuffer?{
        return receiverBuffer
    }

    /**
     * Retrieve the last ack received (for the sender)
     */
    fun getLastAckReceived() : BCP_MSG_SINGLE_FRAME_ACK?{
        return lastAckReceived
    }

    /**
     * Sets the last ack received (for the sender)
     */
    fun setLastAckReceived(lastAck: BCP_MSG_SINGLE_FRAME_ACK?){
        lastAckReceived = lastAck
    }

    /**
     * Deserialize an ordered buffer into the message.
     */
    fun deserializeFrameBCP(stack: Stack<TypedData>): ByteArray{
        // Rebuilds the payload of one frame from one stack. A message split into several chunks
        // has one stack per chunk, and the results are joined in the same order.
        var output = byteArrayOf()
        var overallMsgSize = 0

        // Iterating a java.util.Stack walks it from bottom to top, in insertion order. The head
        // must therefore have been added first so overallMsgSize is set before the tail is read.
        for (frame in stack) {
            when (frame.messageType){
                TypeMessage.HEAD -> {
                    //HEAD FRAME: transforms the buffer into the frame
                    val startFrame = BCP_MSG_START_FRAME()
                    startFrame.Deserialize(frame.data.value)

                    //Sets the overall size

                    overallMsgSize = startFrame.UINT16_FrameSize.value

                    //Add the values into the output
                    val readerStartFrame = startFrame.vBYTE_FF_BleCommPayload
                    for (byte in readerStartFrame) {
                        // toByte keeps only the low 8 bits of each value. A chunk shorter than the
                        // head payload is zero padded, so only frameSize bytes are kept.
                        if (output.size < overallMsgSize) {
                            output += byte.value.toByte()
                        }
                    }
                }
                TypeMessage.CENTRAL -> {
                    //BODY FRAME: transforms the buffer into the frame
                    val bodyFrame = BCP_MSG_BODY_FRAME()
                    bodyFrame.Deserialize(frame.data.value)

                    //Add the values into the output
                    val readerBodyFrame = bodyFrame.vBYTE_BSF_BleCommPayload
                    for (byte in readerBodyFrame) {
                        output += byte.value.toByte()
                    }
                }
                TypeMessage.TAIL ->{
                    //STOP FRAME: transforms the buffer into the frame
                    val stopFrame = BCP_MSG_STOP_FRAME()
                    stopFrame.Deserialize(frame.data.value)

                    val readerStopFrame = stopFrame.vBYTE_BSF_BleCommPayload
                    for (byte in readerStopFrame){

                        // avoid to append padding into the output array
                        if (output.size<overallMsgSize) {
                            // Tail bytes are kept until the output reaches the frame size read
                            // from the head, which drops the zero padding. Without a head frame
                            // the size stays 0 and no tail byte is kept.
                            output += byte.value.toByte()
                        }
                    }
                }
                else->{
                    //Do nothing
                }
            }
        }
        return output
    }

    /**
     * Serialize a message into multiple frames in a BCPMessageBuffer between Head, Body and Stop frames.
     *
     * Creates a new Head frame, multiple body frames and a stop frame and returns the BCPMessageBuffer of this message.
     */
    fun serializeMessageIntoBCPBuffer(input: ByteArray, ackType: AckRequest): BCPMessageBuffer {
        // ackFlagEndFrame is true for END_FRAME alone or END_FRAME combined with END_SESSION.
        // ackFlagEndSession is true for END_SESSION alone or the same combination. Any other
        // ackType leaves both false.
        val output = BCPMessageBuffer()

        // Sets the ack request flags
        output.ackFlagEndFrame = ackType.value.toByte() == BCP_SYNC_MSG_END_FRAME.value.toByte() ||
            ackType.value.toByte() == (BCP_SYNC_MSG_END_FRAME.value.toByte() or BCP_SYNC_MSG_END_SESSION.value.toByte())

        output.ackFlagEndSession = ackType.value.toByte() == BCP_SYNC_MSG_END_SESSION.value.toByte() ||
            ackType.value.toByte() == (BCP_SYNC_MSG_END_FRAME.value.toByte() or BCP_SYNC_MSG_END_SESSION.value.toByte())

        // Sets the session Id for this Message Buffer
        val sessionId = nextSessionId()
        output.sessionId = sessionId

        // Inputs of FRAMESIZE_MIN bytes or fewer give a buffer with no stacks, but the session id
        // above has already been consumed.
        if(input.size > RANGE_BCP.FRAMESIZE_MIN.value){
            if(input.size.toLong() <= BCP_MSG_SINGLE_FRAME_DATA.SF_BLECOMMPAYLOAD_SIZE.value){
                // single frame
                val singleFrame = BCP_MSG_SINGLE_FRAME_DATA()
                singleFrame.ENUM_PacketID = BCP_MSG_ID_TE.BCP_MSG_SINGLE_FRAME
                singleFrame.ENUM_SingleFrameType = BCP_SINGLE_FRAME_DATA
                singleFrame.UINT8_PayloadDataSize = UINT8_T(input.size.toShort())
                singleFrame.UINT8_SessionID = UINT8_T(sessionId)
                // The sync type field carries the raw AckRequest value.
                singleFrame.UINT8_SyncMsgType = UINT8_T(ackType.value.toShort())

                val offset = UINT32_T(0)
                val buffer = ByteArray(BCP_MSG_SINGLE_FRAME_DATA.UINT32_BCP_MSG_SINGLE_FRAME_DATA_SIZE.value.toInt())

                // Prepare the byte to be filled into the frame
                val byteArray = ArrayList<BYTE_T>()
                input.forEach{
                    byteArray.add(BYTE_T(it.toShort()))
                }
                // Zero padding fills the payload to its fixed length, and UINT8_PayloadDataSize
                // keeps the real length. The loop only ends if the input is no longer than the
                // payload array. The check above bounds the input by SF_BLECOMMPAYLOAD_SIZE.
                while(byteArray.size != singleFrame.vBYTE_SF_BleCommPayload.size){
                    byteArray.add(BYTE_T(0))
                }

                //Update the frame
                singleFrame.vBYTE_SF_BleCommPayload = byteArray.toTypedArray()
                singleFrame.Serialize(buffer, offset)

                val stack = Stack<TypedData>()
                stack.add(TypedData(TypeMessage.SINGLE, Data(buffer)))

                output.buffer.add(stack)
            }
            else{
                // splitting of the message and serialization of that
                val frames = splitIntoFrames(input)
                // framesNumber counts chunks, each becoming one stack, not individual packets.
                output.framesNumber = frames.size

                for (frame in frames) {

                    // Create the stack that will contain the head, central and tail frames
                    val stackBuffer = Stack<TypedData>()

                    // Calculate the crc of the frame
                    val size = frame.size
                    // The CRC and the frame size cover the whole chunk, taken before it is cut
                    // into head, body and tail payloads and before any zero padding.
                    val crc = computeCRC16(frame)
                    // Every frame cut from this chunk shares this frame id.
                    var frameId = nextFrameId()

                    // Populates the Head frame
                    val headFrameOffset = UINT32_T(0)
                    val headBuffer = ByteArray(BCP_MSG_START_FRAME.UINT32_BCP_MSG_START_FRAME_SIZE.value.toInt())
                    val startPayloadLength = BCP_MSG_START_FRAME.FF_BLECOMMPAYLOAD_SIZE
                    // copyOf pads a chunk shorter than FF_BLECOMMPAYLOAD_SIZE with zeros, and
                    // UINT16_FrameSize keeps the real length of the chunk.
                    val startFrameArray = frame.copyOf(startPayloadLength.value.toInt())
                    val startFrame = BCP_MSG_START_FRAME().apply {
                        BYTE_FrameID = BYTE_T(frameId)
                        ENUM_PacketID = BCP_MSG_ID_TE.BCP_MSG_START_FRAME
                        // UINT16_FrameSize is the length of this chunk, not of the whole message.
                        // deserializeFrameBCP relies on it to strip the tail padding.
                        UINT16_FrameSize = UINT16_T(size)
                        UINT8_SessionID = UINT8_T(sessionId)
                        UINT16_FramesNumber = UINT16_T(frames.size)
                        WORD_FrameCrc = WORD_T(crc)
                        UINT8_SyncMsgType = UINT8_T(ackType.value.toShort())
                        // The first start frame will contain the first chunk of the payload array
                        val byteArray = ArrayList<BYTE_T>()
                        startFrameArray.forEach {
                            byteArray.add(BYTE_T(it.toShort()))
                        }
                        vBYTE_FF_BleCommPayload = byteArray.toTypedArray()
                    }
                    // Serialize the start frame into a buffer and add to the stack
                    startFrame.Serialize(headBuffer, headFrameOffset)
                    stackBuffer.add(TypedData(TypeMessage.HEAD, Data(headBuffer)))
                    // remove from the frame the thing that are already read from the cycle
                    // from now we are not more using the frame... operate in the framePayload
                    var framePayload = frame.sliceArray(startFrameArray.size until size)

                    var leftLength = framePayload.size

                    // Calculate how many central frames
                    var loopLength = (size-startFrameArray.size) / BCP_MSG_BODY_FRAME.BSF_BLECOMMPAYLOAD_SIZE.value.toInt()
                    val remainder = (size-startFrameArray.size) % BCP_MSG_BODY_FRAME.BSF_BLECOMMPAYLOAD_SIZE.value.toInt()
                    // Subtracting one on a zero remainder keeps the last full slice for the stop
                    // frame, so the tail is never empty. With a body payload of 16 bytes, 40 bytes
                    // left after the head give 2 bodies and 8 tail bytes, while 32 bytes give 1
                    // body and 16 tail bytes. If nothing is left after the head, the count becomes
                    // -1, no body is built and the tail holds only zero padding.
                    if (remainder == 0) loopLength--
                    val bodyFrameOffset = UINT32_T(0)


                    // Cycle to add them to the stack
                    for(i in 1..loopLength){
                        val bodyBuffer = ByteArray(BCP_MSG_BODY_FRAME.UINT32_BCP_MSG_BODY_FRAME_SIZE.value.toInt())
                        // Each body frame gets a number of bytes
                        val centralPayloadLength = BCP_MSG_BODY_FRAME.BSF_BLECOMMPAYLOAD_SIZE
                        // The body count above guarantees that framePayload still holds a full
                        // body payload here. That keeps this copy and the slice below in range.
                        val centralFrameArray = framePayload.copyOfRange(0, centralPayloadLength.value.toInt())
                        // Body frames are BYTE... not WORD
                        val bodyFrame = BCP_MSG_BODY_FRAME().apply {
                            ENUM_PacketID = BCP_MSG_ID_TE.BCP_MSG_BODY_FRAME
                            BYTE_FrameID = BYTE_T(frameId)
                            // The body frame will contain its respective frame's chunk of array
                            val byteArray = ArrayList<BYTE_T>()
                            centralFrameArray.forEach {
                                byteArray.add(BYTE_T(it.toShort()))
                            }
                            vBYTE_BSF_BleCommPayload = byteArray.toTypedArray()
                        }
                        // Serialization of the central frame into a buffer and stored into the stack
                        bodyFrame.Serialize(bodyBuffer, bodyFrameOffset)
                        stackBuffer.add(TypedData(TypeMessage.CENTRAL, Data(bodyBuffer)))
                        // Removes the processed element of the array (removing AS MANY AS CENTRAL FRAME PAYLOAD SIZE IS)
                        framePayload = framePayload.sliceArray(centralPayloadLength.value.toInt() until leftLength)
                        leftLength = framePayload.size
                    }

                    // Tail Frame offset
                    val stopFrameOffset = UINT32_T(0)

                    val stopBuffer = ByteArray(BCP_MSG_STOP_FRAME.UINT32_BCP_MSG_STOP_FRAME_SIZE.value.toInt())
                    // The stop frame contains the last chunk of the array
                    val stopFrame = BCP_MSG_STOP_FRAME().apply {
                        ENUM_PacketID = BCP_MSG_ID_TE.BCP_MSG_STOP_FRAME
                        BYTE_FrameID = BYTE_T(frameId)
                        // The stop frame will contain the respective frame's chunk of array
                        val byteArray = ArrayList<BYTE_T>()
                        val stopFrameArray = framePayload
                        // Body frames are BYTE.
                        // Now the frame payload will contain only the END PAyload
                        stopFrameArray.forEach {
                            byteArray.add(BYTE_T(it.toShort()))
                        }
                        // The loop only ends if the leftover is no longer than the stop payload
                        // array. The body count above leaves at most one body payload's worth of
                        // bytes here.
                        while(byteArray.size != this.vBYTE_BSF_BleCommPayload.size){
                            byteArray.add(BYTE_T(0))
                        }

                        vBYTE_BSF_BleCommPayload = byteArray.toTypedArray()
                    }

                    //Serialization of the stop frame into a buffer and stored into the stack
                    stopFrame.Serialize(stopBuffer, stopFrameOffset)
                    stackBuffer.add(TypedData(TypeMessage.TAIL, Data(stopBuffer)))

                    // Now that our stack buffer contains the frame we put into the output
                    output.buffer.add(stackBuffer)

                }
            }
        }
        return output
    }

    /**
     * Serialize a message into multiple frames in a list of TypedData between Head, Body and Stop frames.
     *
     * Creates a new Head frame, multiple body frames and a stop frame and returns a list of this message.
     */
    fun serializeMessageIntoBCPPackets(input: ByteArray): MutableList<TypedData> {
        // Uses the same framing as serializeMessageIntoBCPBuffer. The difference is that frames of
        // all chunks go into one flat list (head, bodies, tail per chunk in order), every frame
        // uses NO_ACK, and no chunk count is stored.
        var output = mutableListOf<TypedData>()

        // Sets the session Id for this message
        val sessionId = nextSessionId()

        // Inputs of FRAMESIZE_MIN bytes or fewer return an empty list, but the session id above
        // has already been consumed.
        if (input.size > RANGE_BCP.FRAMESIZE_MIN.value) {
            if (input.size.toLong() <= BCP_MSG_SINGLE_FRAME_DATA.SF_BLECOMMPAYLOAD_SIZE.value) {
                // single frame
                val singleFrame = BCP_MSG_SINGLE_FRAME_DATA()
                singleFrame.ENUM_PacketID = BCP_MSG_ID_TE.BCP_MSG_SINGLE_FRAME
                singleFrame.ENUM_SingleFrameType = BCP_SINGLE_FRAME_DATA
                singleFrame.UINT8_SyncMsgType = UINT8_T(AckRequest.NO_ACK.value.toShort())
                singleFrame.UINT8_PayloadDataSize = UINT8_T(input.size.toShort())
                singleFrame.UINT8_SessionID = UINT8_T(sessionId)

                val offset = UINT32_T(0)
                val buffer = ByteArray(BCP_MSG_SINGLE_FRAME_DATA.UINT32_BCP_MSG_SINGLE_FRAME_DATA_SIZE.value.toInt())

                // Prepare the byte to be filled into the frame
                val byteArray = ArrayList<BYTE_T>()
                input.forEach{
                    byteArray.add(BYTE_T(it.toShort()))
                }
                while(byteArray.size != singleFrame.vBYTE_SF_BleCommPayload.size){
                    byteArray.add(BYTE_T(0))
                }

                //Update the frame
                singleFrame.vBYTE_SF_BleCommPayload = byteArray.toTypedArray()
                singleFrame.Serialize(buffer, offset)

                output.add(TypedData(TypeMessage.SINGLE, Data(buffer)))
            } else {
                // splitting of the message and serialization of that
                val frames = splitIntoFrames(input)
                // All chunks share the session id taken above. Each chunk gets its own frame id.
                for (frame in frames) {

                    // Calculate the crc of the frame
                    val size = frame.size
                    val crc = computeCRC16(frame)
                    var frameId = nextFrameId()

                    // Populates the Head frame
                    val headFrameOffset = UINT32_T(0)
                    val headBuffer = ByteArray(BCP_MSG_START_FRAME.UINT32_BCP_MSG_START_FRAME_SIZE.value.toInt())
                    val startPayloadLength = BCP_MSG_START_FRAME.FF_BLECOMMPAYLOAD_SIZE
                    val startFrameArray = frame.copyOf(startPayloadLength.value.toInt())
                    val startFrame = BCP_MSG_START_FRAME().apply {
                        BYTE_FrameID = BYTE_T(frameId)
                        ENUM_PacketID = BCP_MSG_ID_TE.BCP_MSG_START_FRAME
                        UINT16_FrameSize = UINT16_T(size)
                        UINT8_SessionID = UINT8_T(sessionId)
                        UINT8_SyncMsgType =
                            UINT8_T(AckRequest.NO_ACK.value.toShort())
                        UINT16_FramesNumber = UINT16_T(frames.size)
                        WORD_FrameCrc = WORD_T(crc)
                        // The first start frame will contain the first chunk of the payload array
                        val byteArray = ArrayList<BYTE_T>()
                        startFrameArray.forEach {
                            byteArray.add(BYTE_T(it.toShort()))
                        }
                        vBYTE_FF_BleCommPayload = byteArray.toTypedArray()
                    }
                    // Serialize the start frame into a buffer and add to the output
                    startFrame.Serialize(headBuffer, headFrameOffset)
                    output.add(TypedData(TypeMessage.HEAD, Data(headBuffer)))
                    // remove from the frame the thing that are already read from the cycle
                    // from now we are not more using the frame... operate in the framePayload
                    var framePayload = frame.sliceArray(startFrameArray.size until size)

                    var leftLength = framePayload.size

                    // Calculate how many central frames
                    var loopLength = (size-startFrameArray.size) / BCP_MSG_BODY_FRAME.BSF_BLECOMMPAYLOAD_SIZE.value.toInt()
                    val remainder = (size-startFrameArray.size) % BCP_MSG_BODY_FRAME.BSF_BLECOMMPAYLOAD_SIZE.value.toInt()
                    if (remainder == 0) loopLength--
                    val bodyFrameOffset = UINT32_T(0)


                    // Cycle to add them to the output
                    for(i in 1..loopLength){
                        val bodyBuffer = ByteArray(BCP_MSG_BODY_FRAME.UINT32_BCP_MSG_BODY_FRAME_SIZE.value.toInt())
                        // Each body frame gets a number of bytes
                        val centralPayloadLength = BCP_MSG_BODY_FRAME.BSF_BLECOMMPAYLOAD_SIZE
                        val centralFrameArray = framePayload.copyOfRange(0, centralPayloadLength.value.toInt())
                        // Body frames are BYTE... not WORD
                        val bodyFrame = BCP_MSG_BODY_FRAME().apply {
                            ENUM_PacketID = BCP_MSG_ID_TE.BCP_MSG_BODY_FRAME
                            BYTE_FrameID = BYTE_T(frameId)
                            // The body frame will contain its respective frame's chunk of array
                            val byteArray = ArrayList<BYTE_T>()
                            centralFrameArray.forEach {
                                byteArray.add(BYTE_T(it.toShort()))
                            }
                            vBYTE_BSF_BleCommPayload = byteArray.toTypedArray()
                        }
                        // Serialization of the central frame into a buffer and stored into the output
                        bodyFrame.Serialize(bodyBuffer, bodyFrameOffset)
                        output.add(TypedData(TypeMessage.CENTRAL, Data(bodyBuffer)))
                        // Removes the processed element of the array (removing AS MANY AS CENTRAL FRAME PAYLOAD SIZE IS)
                        framePayload = framePayload.sliceArray(centralPayloadLength.value.toInt() until leftLength)
                        leftLength = framePayload.size
                    }

                    // Tail Frame offset
                    val stopFrameOffset = UINT32_T(0)

                    val stopBuffer = ByteArray(BCP_MSG_STOP_FRAME.UINT32_BCP_MSG_STOP_FRAME_SIZE.value.toInt())
                    // The stop frame contains the last chunk of the array
                    val stopFrame = BCP_MSG_STOP_FRAME().apply {
                        ENUM_PacketID = BCP_MSG_ID_TE.BCP_MSG_STOP_FRAME
                        BYTE_FrameID = BYTE_T(frameId)
                        // The stop frame will contain the respective frame's chunk of array
                        val byteArray = ArrayList<BYTE_T>()
                        val stopFrameArray = framePayload
                        // Body frames are BYTE.
                        // Now the frame payload will contain only the END PAyload
                        stopFrameArray.forEach {
                            byteArray.add(BYTE_T(it.toShort()))
                        }
                        while(byteArray.size != this.vBYTE_BSF_BleCommPayload.size){
                            byteArray.add(BYTE_T(0))
                        }

                        vBYTE_BSF_BleCommPayload = byteArray.toTypedArray()
                    }

                    //Serialization of the stop frame into a buffer and stored into the output
                    stopFrame.Serialize(stopBuffer, stopFrameOffset)
                    output.add(TypedData(TypeMessage.TAIL, Data(stopBuffer)))
                }
            }
        }
        return output
    }

    /**
     * Creates a single ACK with the data passed to this method as parameters.
     *
     * @param sessionId
     * @param frameId Note that is a BYTE_T and not Short
     * @param syncMessageId The sync message type: END_FRAME, END_SESSION
     */
    fun createAckMessage(sessionId: Short, frameId: BYTE_T, syncMessageId: Int): ByteArray {

        // Initialize the Ack single Frame
        val ack = BCP_MSG_SINGLE_FRAME_ACK()
        ack.ENUM_PacketID = BCP_MSG_ID_TE.BCP_MSG_SINGLE_FRAME
        ack.ENUM_SingleFrameType = BCP_SINGLE_FRAME_SYNC
        ack.ENUM_SyncMsgLayer = BCP_APP_LAYER_ACK
        ack.BYTE_FrameID = frameId
        ack.UINT8_SessionID = UINT8_T(sessionId)
        // The sync type is stored as given, and only its low byte fits the 8-bit field.
        ack.UINT8_SyncMsgType = UINT8_T(syncMessageId.toShort())

        //Convert int into offset
        val offset = UINT32_T(0)

        //Allocates the buffer starting from the defined size in the frame
        val buffer = ByteArray(BCP_MSG_SINGLE_FRAME_DATA.UINT32_BCP_MSG_SINGLE_FRAME_DATA_SIZE.value.toInt())

        ack.Serialize(buffer, offset)
        return buffer
    }

    /**
     * Creates a single NACK with the data passed to this method as parameters.
     *
     * @param sessionId
     * @param frameId Note that is a BYTE_T and not Short
     * @param syncMessageId The sync message type: END_FRAME, END_SESSION
     */
    fun createNackMessage(sessionId: Short, frameId: BYTE_T, syncMessageId: Int): ByteArray {

        // Initialize the Ack single Frame
        val ack = BCP_MSG_SINGLE_FRAME_ACK()
        ack.ENUM_PacketID = BCP_MSG_ID_TE.BCP_MSG_SINGLE_FRAME
        ack.ENUM_SingleFrameType = BCP_SINGLE_FRAME_SYNC
        ack.ENUM_SyncMsgLayer = BCP_APP_LAYER_NACK
        ack.BYTE_FrameID = frameId
        ack.UINT8_SessionID = UINT8_T(sessionId)
        ack.UINT8_SyncMsgType = UINT8_T(syncMessageId.toShort())

        //Convert int into offset
        val offset = UINT32_T(0)

        //Allocates the buffer starting from the defined size in the frame
        val buffer = ByteArray(BCP_MSG_SINGLE_FRAME_DATA.UINT32_BCP_MSG_SINGLE_FRAME_DATA_SIZE.value.toInt())

        ack.Serialize(buffer, offset)
        return buffer
    }

    /**
     * Creates a single NACK with the data passed to this method as parameters and the cause of the nack.
     *
     * @param sessionId
     * @param frameId
     */
    fun createTimeoutNack(sessionId: Short, frameId: BYTE_T): ByteArray {

        // Initialize the Ack single Frame
        val ack = BCP_MSG_SINGLE_FRAME_ACK()
        ack.ENUM_PacketID = BCP_MSG_ID_TE.BCP_MSG_SINGLE_FRAME
        ack.ENUM_SingleFrameType = BCP_SINGLE_FRAME_SYNC
        ack.ENUM_SyncMsgLayer = BCP_APP_LAYER_NACK
        ack.BYTE_FrameID = frameId
        ack.UINT8_SessionID = UINT8_T(sessionId)
        // A timeout NACK always refers to the end of a frame, whatever sync type was requested.
        ack.UINT8_SyncMsgType = UINT8_T(BCP_SYNC_MSG_END_FRAME.value.toShort())

        // The first sync payload byte carries the timeout code. createNackMessage leaves that
        // payload as constructed.
        ack.vBYTE_SYNC_BleCommPayload[0] = BYTE_T(BCP_NACK_SPECIAL_VALUES_TE.BCP_NACK_ID_TIMEOUT.value.toShort())

        //Convert int into offset
        val offset = UINT32_T(0)

        //Allocates the buffer starting from the defined size in the frame
        val buffer = ByteArray(BCP_MSG_SINGLE_FRAME_DATA.UINT32_BCP_MSG_SINGLE_FRAME_DATA_SIZE.value.toInt())

        ack.Serialize(buffer, offset)
        return buffer
    }

    /**
     * Corrupts the third frame of the second stack in the buffer by increasing its frame id.
     */
    fun createErrorBuffer(buffer: BCPMessageBuffer) {
        val frame = BCP_MSG_BODY_FRAME()
        // The buffer needs at least two stacks, and the second needs at least three entries. Entry
        // 2 is re-added as CENTRAL and re-serialized as a body frame even when it was the tail.
        frame.Deserialize(buffer.buffer[1][2].data.value)
        frame.BYTE_FrameID.value = (frame.BYTE_FrameID.value + 1).toShort()

        val errorBuffer = ByteArray(BCP_MSG_BODY_FRAME.UINT32_BCP_MSG_BODY_FRAME_SIZE.value.toInt())
        frame.Serialize(errorBuffer, UINT32_T(0))

        buffer.buffer[1].removeAt(2)
        buffer.buffer[1].add(2, TypedData(TypeMessage.CENTRAL, Data(errorBuffer)))
    }

    /**
     * Returns a copy of the list where the frame at index 23 has its frame id increased.
     */
    fun createErrorInFrame(list: List<TypedData>): List<TypedData> {
        val output = mutableListOf<TypedData>()
        output.addAll(list)

        val frame = BCP_MSG_BODY_FRAME()
        // The list needs at least 24 entries. The input list is left unchanged, and only the
        // returned copy holds the altered frame.
        frame.Deserialize(list[23].data.value)
        frame.BYTE_FrameID.value = (frame.BYTE_FrameID.value + 1).toShort()

        val errorBuffer = ByteArray(BCP_MSG_BODY_FRAME.UINT32_BCP_MSG_BODY_FRAME_SIZE.value.toInt())
        frame.Serialize(errorBuffer, UINT32_T(0))

        output.removeAt(23)
        output.add(23, TypedData(TypeMessage.CENTRAL, Data(errorBuffer)))
        return output
    }

    /**
     * Clears the receiver message buffer and sets it to null.
     */
    fun clearReceiverBuffer(){
        receiverBuffer = null
    }

    /**
     * Sets the Sender Buffer to null
     */
    fun clearSenderBuffer(){
        senderBuffer = null
    }

    /**
     * Split the array of message into an array of arrays of payload
     *
     */
    private fun splitIntoFrames(input: ByteArray): Array<ByteArray> {
        val sizeOfChunk = RANGE_BCP.FRAMESIZE_MAX.value

        // With a FRAMESIZE_MAX of 100, 250 input bytes give ceil(2.5) = 3 chunks of 100, 100 and
        // 50 bytes. Empty input gives no chunks.
        val amountOfChunks = Math.ceil(input.size.toDouble() / sizeOfChunk).toInt()

        //Creates the empty structure plus padding
        val output = Array(amountOfChunks) { ByteArray(sizeOfChunk) }

        var inputOffset = 0
        var outputCount = 0

        //for each index, copy to output
        repeat(amountOfChunks) {
            // avoid using the index of the inputArray larger than message's size
            if(inputOffset + sizeOfChunk > input.size){

                // The last, partial chunk copies only the bytes left. The rest of its array stays
                // zero until it is trimmed below.
                System.arraycopy(
                    input,
                    inputOffset,
                    output[outputCount],
                    0,
                    input.size-inputOffset
                )
                inputOffset +=sizeOfChunk
                outputCount++
            }else{

                System.arraycopy(
                    input,
                    inputOffset,
                    output[outputCount],
                    0,
                    sizeOfChunk
                )
                inputOffset += sizeOfChunk
                outputCount++
            }

        }

        // Removes the padding from the last element of output
        val lastChunkSize = input.size - (amountOfChunks - 1) * sizeOfChunk
        // Trimming keeps the zero fill out of the last chunk's CRC and frame size. A last chunk
        // that is already full is kept as is. With empty input lastChunkSize equals sizeOfChunk,
        // so no index is touched.
        if(lastChunkSize < sizeOfChunk){
            output[output.lastIndex] = output[output.lastIndex].copyOf(lastChunkSize)
        }
        return output
    }


    /**
     * Calculate the crc value of the frame payload.
     */
    fun computeCRC16(byteArray: ByteArray):Int{
        // CRC-16/CCITT-FALSE uses polynomial 0x1021 and initial value 0xFFFF, with no reflection.
        // It is computed over the whole array.
        return CRC16.CCITT_FALSE( byteArray,0, byteArray.size)
    }

    /**
     * Utility to decide if a frame is a multi frame type or not.
     */
    fun isMultiFrame(typeMessage: TypeMessage): Boolean{
        return typeMessage == TypeMessage.HEAD || typeMessage == TypeMessage.CENTRAL || typeMessage == TypeMessage.TAIL
    }

    /**
     * Utility to decide if a frame is a single frame type or not.
     */
    fun isSingleFrame(typeMessage: TypeMessage): Boolean{
        // ACK counts as a single frame because acks are built as BCP_MSG_SINGLE_FRAME packets.
        return typeMessage == TypeMessage.SINGLE || typeMessage == TypeMessage.ACK
    }

    /**
     * Recognize Head Body and Stop frames if the character is internal to the possible cases
     */
    fun getTypeMessage(startStopBit: String): TypeMessage {
        // The string holds two characters, the start bit then the stop bit: "10" is a head, "00" a
        // body, "01" a tail and "11" a single frame. Any other length or character gives INVALID.
        return if (startStopBit.length == 2) {
            val bitStart = startStopBit[0]
            val bitStop = startStopBit[1]
            if (bitStart == '1' && bitStop == '0') { TypeMessage.HEAD }
            else if (bitStart == '0' && bitStop == '0') { TypeMessage.CENTRAL }
            else if (bitStart == '0' && bitStop == '1') { TypeMessage.TAIL  }
            else if (bitStart == '1' && bitStop == '1') { TypeMessage.SINGLE }
            else { TypeMessage.INVALID }
        } else {
            TypeMessage.INVALID
        }
    }

    /**
     * Recognize Single data and Ack frames from the ack bit
     */
    fun getSingleTypeMessage(ackBit: Char): TypeMessage{
        // '0' marks a single data frame and '1' an ack. Anything else is INVALID.
        return when(ackBit) {
            '0' -> {
                TypeMessage.SINGLE
            }
            '1' -> {
                TypeMessage.ACK
            }
            else -> {
                TypeMessage.INVALID
            }
        }
    }

    /**
     * Returns:
     *
     * All Services' UUIDs
     */
    override fun getAllServices(): List<UUID> {
        return mutableListOf(
            EBIKE_BCP_SERVICE_UUID
        )
    }

    /**
     * Returns:
     *
     * All characteristics' UUIDs – write, read, notification and indication ones
     */
    override fun getAllCharacteristics(): List<UUID> {
        return mutableListOf(
            BCP_DATA_TX_CHARACTERISTIC_UUID,
            BCP_DATA_RX_CHARACTERISTIC_UUID
        )
    }

    /**
     * Returns:
     *
     * Notification and indication characteristics’ UUIDs
     */
    override fun getAllNotificationCharacteristics(): List<UUID> {
        return mutableListOf(
            BCP_DATA_RX_CHARACTERISTIC_UUID
        )
    }

    /**
     * Returns:
     *
     * Write characteristics’ UUIDs
     */
    override fun getAllWriteCharacteristics(): List<UUID> {
        return mutableListOf(
            BCP_DATA_TX_CHARACTERISTIC_UUID
        )
    }

    /**
     * RX is both readable and the notification source, so it appears in both lists.
     */
    override fun getAllReadCharacteristics(): List<UUID> {
        return mutableListOf(
            BCP_DATA_RX_CHARACTERISTIC_UUID
        )
    }

}
