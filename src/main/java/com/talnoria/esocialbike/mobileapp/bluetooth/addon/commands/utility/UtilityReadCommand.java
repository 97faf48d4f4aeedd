/*
 * Groups utility commands that read. It adds no members of its own.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.utility;

public abstract class UtilityReadCommand<V, T> extends UtilityCommand<V, T> {

}
