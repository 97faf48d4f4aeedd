package com.talnoria.esocialbike.mobileapp.bluetooth.bcp

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.protocolInterfaces.BCPProtocol
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService

/**
 * Runs after a delay for one frame of one session. If that frame's stack does not end with a TAIL
 * packet, it sends a timeout NACK, clears both buffers and notifies the listener.
 */
internal class BcpSessionTimeoutTask(
	private val sessionId: Short,
	private val stackIndex: Int,
	private val bleService: BleService,
	private val trackerService: Tracker2BleService,
) : Runnable {

	override fun run() {
		if (BCPProtocol.receiverBuffer == null) return

		// if the buffer is not null, we still check if we belong to the same session
		with(BCPProtocol.receiverBuffer!!) {
			// A buffer from another session means this task is stale, so it leaves that buffer
			// untouched.
			if (sessionId != this@BcpSessionTimeoutTask.sessionId) return

			// if the sessionId is the current one check if we received the last frame
			val lastFrameType = buffer[stackIndex].lastElement().messageType
			if (lastFrameType != BCPProtocol.TypeMessage.TAIL) {
				// if we did not received the whole frame we create a nack
				val nack = BCPProtocol.createTimeoutNack(this.sessionId, BYTE_T(currentFrame.toShort()))
				// This reads receiverBuffer, so it has to run before the clears below.
				BcpManager.writeDebugLog("Creating and sending nack with sessionID: ${BCPProtocol.receiverBuffer!!.sessionId}")
				BcpManager.sendAckMessageBCP(nack, bleService, trackerService)

				// then clear the buffers
				BCPProtocol.apply {
					clearReceiverBuffer()
					// The sender buffer is cleared too, unlike on a packet timeout. The listener
					// is kept here.
					clearSenderBuffer()
				}
				BcpManager.writeDebugLog("Timeout Connection: didn't received the whole frame after 4000 milliseconds")
				BcpManager.timeoutListener?.onBcpRequestTimedOut()
			} else {
				BcpManager.writeDebugLog("$stackIndex° frame received entirely successfully")
			}
		}
	}

}
