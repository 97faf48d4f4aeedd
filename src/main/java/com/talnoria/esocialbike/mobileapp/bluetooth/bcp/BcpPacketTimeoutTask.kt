package com.talnoria.esocialbike.mobileapp.bluetooth.bcp

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.protocolInterfaces.BCPProtocol
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService

/**
 * A [Runnable] executed to check if a packet timeout happened.
 * If so, a timeout NACK is sent through the given [BleService] and [Tracker2BleService].
 */
internal class BcpPacketTimeoutTask(
	private val expectedPacketCount: Int,
	private val bleService: BleService,
	private val trackerService: Tracker2BleService,
) : Runnable {

	/**
	 * expectedPacketCount is the packet total when the task was scheduled. An equal total now
	 * means no packet came in between.
	 */
	override fun run() {
		// nothing received yet, nothing to check
		if (BCPProtocol.receiverBuffer == null) return

		with(BCPProtocol.receiverBuffer!!) {
			// no packet arrived since this task was scheduled, so there is a possibility a packet got lost
			if (getCurrentPacketCountReceived() == expectedPacketCount) {
				// The NACK carries the session and the current frame index, narrowed to a short.
				val nack = BCPProtocol.createTimeoutNack(sessionId, BYTE_T(currentFrame.toShort()))
				BcpManager.writeDebugLog("Creating and sending nack with sessionID: ${BCPProtocol.receiverBuffer?.sessionId}")
				BcpManager.sendAckMessageBCP(nack, bleService, trackerService)
				// Only the receiver buffer is cleared, so the sender buffer survives a packet
				// timeout.
				BCPProtocol.clearReceiverBuffer()

				BcpManager.timeoutListener?.onBcpRequestTimedOut()
				// Dropping the listener means any later timeout does not notify it again.
				BcpManager.timeoutListener = null

				BcpManager.writeDebugLog("Timeout Connection: didn't received a packet after 1000 milliseconds")
			}
		}
	}

}
