/*
 * Groups addon read commands that target a characteristic, adding no members to its parent.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

public abstract class AddonReadCharacteristicCommand<V, T> extends AddonBleCharacteristicCommand<V, T> {
}
