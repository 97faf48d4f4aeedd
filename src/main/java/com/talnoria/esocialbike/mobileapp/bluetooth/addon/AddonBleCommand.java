/*
 * Marks addon commands that resolve no characteristic UUID; it adds nothing to BleCommand.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

public abstract class AddonBleCommand<V,T> extends BleCommand<V,T>{

}
