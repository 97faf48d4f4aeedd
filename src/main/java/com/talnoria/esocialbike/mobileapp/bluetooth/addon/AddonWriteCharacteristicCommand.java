package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

/**
 * Only setValue(byte[]) is abstract. The int and long overloads do nothing unless a subclass
 * overrides them.
 */
public abstract class AddonWriteCharacteristicCommand<V, T> extends AddonBleCharacteristicCommand<V, T> {

	/**
	 * Sets the value to be written on the characteristic.
	 *
	 * @param value to be written as a byte[].
	 */
	public abstract void setValue(byte[] value);

	/**
	 * Sets the value to be written on the characteristic.
	 *
	 * @param value to be written as an int.
	 */
	public void setValue(int value) {
	}

	/**
	 * Sets the value to be written on the characteristic.
	 *
	 * @param value to be written as a long.
	 */
	public void setValue(long value) {
	}

}
