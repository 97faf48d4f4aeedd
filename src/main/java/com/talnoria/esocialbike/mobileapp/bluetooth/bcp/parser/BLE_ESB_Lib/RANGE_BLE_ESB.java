package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

/**
 * Final and empty, with no fields, constants or methods.
 */
public final class RANGE_BLE_ESB {

} // END Class RANGE_BLE_ESB
