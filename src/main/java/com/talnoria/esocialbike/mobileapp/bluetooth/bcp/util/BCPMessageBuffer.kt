package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.util

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_MSG_BODY_FRAME
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_MSG_START_FRAME
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_MSG_STOP_FRAME
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP.EXCEPTION_BCP
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.protocolInterfaces.BCPProtocol
import com.google.gson.Gson

import java.util.Stack

/**
 * A class used as a buffer for the read product of the characteristics
 */

class BCPMessageBuffer {
    /**List containing all received frames as Stacks*/
	var buffer = ArrayList<Stack<BCPProtocol.TypedData>>()
    /**The received session ID*/
	var sessionId: Short = -1
    /**The last index of the successfully stacks*/
	var lastSuccessfulFrame: Int = -1
    /**The result of the building of a message*/
	var result = ByteArray(0)

    var currentFrame: Int = 0
    var currentCrc: Int = 0
    var currentFrameSize: Int = 0
    var ackFlagEndFrame: Boolean = false
    var ackFlagEndSession: Boolean = false
    var framesNumber: Int = 0
    var failedAttempts: Int = 0

    companion object {
        /**
         * Check that the packets inside a stack have the same ID
         *
         * @param stack The stack to be checked
         * @return `true` if all frames have the same ID, `false` otherwise
         */
        @Throws(EXCEPTION_BCP::class)
        fun checkStackFrameIDs(stack: Stack<BCPProtocol.TypedData>): Boolean
        {
            var frameID: BYTE_T? = null
            // An empty stack counts as consistent and returns true.
            if (stack.size > 0)
            {
                var result = true
                for(i in stack.indices)
                {
                    // Index 0 is read as a start frame, the middle as body frames and the last as
                    // a stop frame. With 4 packets that is 0, then 1..2, then 3. A one-packet
                    // stack is read as both start and stop.
                    if (i == 0)
                    {
                        val frame = BCP_MSG_START_FRAME()
                        frame.Deserialize(stack[i].data.value)
                        frameID = frame.BYTE_FrameID
                    }
                    if (i in 1..stack.size - 2)
                    {
                        val frame = BCP_MSG_BODY_FRAME()
                        frame.Deserialize(stack[i].data.value)
                        if (frameID == null || frameID.value != frame.BYTE_FrameID.value)
                            result = false
                    }
                    if (i == stack.size - 1)
                    {
                        val frame = BCP_MSG_STOP_FRAME()
                        frame.Deserialize(stack[i].data.value)
                        if (frameID == null || frameID.value != frame.BYTE_FrameID.value)
                            result = false
                    }
                }
                // A mismatch does not stop the loop, so every packet is still deserialized. A
                // malformed packet can throw instead of returning false.
                return result
            }
            return true
        }
    }

    /**
     * Build a message
     *
     * @return The deserialized message
     */
    @Throws(EXCEPTION_BCP::class)
    fun buildMessage(): ByteArray {
        // Resetting here stops a repeated call from appending the frames twice.
        result = ByteArray(0)
        var partialResult: ByteArray
        // Until every expected frame is buffered, this returns an empty array.
        if(buffer.size == framesNumber)
        {

            // Frames are joined in buffer order.
            for(stack in buffer)
            {
                partialResult = BCPProtocol.deserializeFrameBCP(stack)
                partialResult.forEach { b -> result += b }
            }
        }
        return result
    }

    /**
     * Clone the buffer
     *
     * @return A new instance of the buffer
     */
    fun cloneMessageBuffer(): BCPMessageBuffer {
        // The JSON round trip gives the clone its own lists, separate from this buffer's.
        val json = Gson().toJson(this, BCPMessageBuffer::class.java)
        return Gson().fromJson(json, BCPMessageBuffer::class.java)
    }

    /**
     * Get the number of packets received
     *
     * @return The number of packets
     */
    fun getCurrentPacketCountReceived(): Int {
        // Sums the packets over all frame stacks, so stacks of 3 and 2 give 5.
        var counter = 0
        for (stack in buffer) {
            counter += stack.size
        }
        return counter
    }

}
