package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.protocolInterfaces

import java.util.UUID

/**
 * Protocol Interface describing a BLE protocol.
 *
 * It lists the services and the notification, write and read characteristics
 * used to communicate with the device.
 */
interface ProtocolInterface {

	fun getAllServices(): List<UUID>
	fun getAllNotificationCharacteristics(): List<UUID>
	fun getAllReadCharacteristics(): List<UUID>
	/**
	 * Nothing here requires this list to equal the union of the other lists.
	 */
	fun getAllCharacteristics(): List<UUID>
	fun getAllWriteCharacteristics(): List<UUID>

}
