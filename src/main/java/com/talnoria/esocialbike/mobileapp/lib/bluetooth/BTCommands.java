/*
 * Holds the command codes the app sends to the bike over Bluetooth, as constants in a class that
 * cannot be instantiated. Nearly every value is a two-character hex string, grouped into battery
 * readings, cell voltages, battery identity data, log and event control, and controller readings.
 * One value is a plain name instead of a hex code. The hex letters are mostly lowercase, but a few
 * are uppercase, so any exact string comparison against these codes must match the constant's
 * case.
 */
package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

public class BTCommands {

    public final static String GET_TEMPERATURE_COMMAND_STRING = "08";
    public final static String GET_VOLTAGE_COMMAND_STRING = "09";
    public final static String GET_CURRENT_COMMAND_STRING = "0a";
    public final static String GET_RELATIVE_STATE_OF_CHARGE_COMMAND_STRING = "0d";
    public final static String GET_REMAINING_CAPACITY_COMMAND_STRING = "0f";
    public final static String GET_FULL_CHARGE_CAPACITY_COMMAND_STRING = "10";
    /**
     * The sixteen cell-voltage codes run in consecutive hex order from 3c to 4b: cell n uses 0x3b
     * + n, so cell 1 is 3c, cell 10 is 45 and cell 16 is 0x3b + 16 = 0x4b.
     */
    public final static String GET_CELL_VOLTAGE_1_COMMAND_STRING = "3c";
    public final static String GET_CELL_VOLTAGE_2_COMMAND_STRING = "3d";
    public final static String GET_CELL_VOLTAGE_3_COMMAND_STRING = "3e";
    public final static String GET_CELL_VOLTAGE_4_COMMAND_STRING = "3f";
    public final static String GET_CELL_VOLTAGE_5_COMMAND_STRING = "40";
    public final static String GET_CELL_VOLTAGE_6_COMMAND_STRING = "41";
    public final static String GET_CELL_VOLTAGE_7_COMMAND_STRING = "42";
    public final static String GET_CELL_VOLTAGE_8_COMMAND_STRING = "43";
    public final static String GET_CELL_VOLTAGE_9_COMMAND_STRING = "44";
    public final static String GET_CELL_VOLTAGE_10_COMMAND_STRING = "45";
    public final static String GET_CELL_VOLTAGE_11_COMMAND_STRING = "46";
    public final static String GET_CELL_VOLTAGE_12_COMMAND_STRING = "47";
    public final static String GET_CELL_VOLTAGE_13_COMMAND_STRING = "48";
    public final static String GET_CELL_VOLTAGE_14_COMMAND_STRING = "49";
    public final static String GET_CELL_VOLTAGE_15_COMMAND_STRING = "4a";
    public final static String GET_CELL_VOLTAGE_16_COMMAND_STRING = "4b";

    /**
     * Battery design limits, status registers and identity fields, each a single two-digit code
     * separate from the per-cell range above.
     */
    public final static String GET_DESIGN_VOLTAGE_COMMAND_STRING = "19";
    public final static String GET_SAFETY_STATUS_COMMAND_STRING = "51";
    public final static String GET_PERMANENT_DISABLE_STATUS_COMMAND_STRING = "52";
    public final static String GET_MAX_PACK_VOLTAGE_COMMAND_STRING = "54";
    public final static String GET_MAX_CELL_VOLTAGE_COMMAND_STRING = "55";
    public final static String GET_MAX_CHARGE_CURRENT_COMMAND_STRING = "56";
    public final static String GET_MAX_DISCHARGE_CURRENT_COMMAND_STRING = "57";
    public final static String GET_DESIGN_CAPACITY_COMMAND_STRING = "18";
    public final static String GET_MANUFACTURER_DATE_COMMAND_STRING = "1b";
    public final static String GET_BATTERY_SERIAL_COMMAND_STRING = "1c";
    public final static String GET_DEVICE_CHEMISTRY_COMMAND_STRING = "22";
    public final static String GET_BATTERY_MODEL_COMMAND_STRING = "21";
    public final static String GET_BATTERY_MANUFACTURER_COMMAND_STRING = "20";

    /**
     * Codes in the e0 to f9 range cover events, reset, log start, stop and status, firmware
     * version and barcode map.
     */
    public final static String GET_EVENTS_COMMAND_STRING = "e0";
    public final static String RESET_BIKE_COMMAND_STRING = "f1";
    public final static String START_STOP_LOG_COMMAND_STRING = "f2";
    /**
     * This name has no _COMMAND_STRING suffix, unlike its neighbours, but it holds the same kind
     * of two-digit code.
     */
    public final static String GET_LOG_STATUS = "f3";
    public final static String SET_RESET_LOG_COMMAND_STRING = "f4";
    public final static String GET_FIRMWARE_VERSION_COMMAND_STRING = "f8";
    public final static String GET_BARCODE_MAP_COMMAND_STRING = "f9";
    public final static String GET_CONTROLLER_COMMAND_LIST_COMMAND_STRING = "60";

    public final static String GET_CONTROLLER_SERIAL_NUMBER = "68";
    /**
     * This group uses uppercase hex letters ("6A", "6D", "6E"), while "6c" next to them is
     * lowercase.
     */
    public final static String GET_CONTROLLER_PRODUCTION_DATE = "6A";

    public final static String GET_CONTROLLER_GROUP_6C = "6c";
    public final static String GET_CONTROLLER_GROUP_6D = "6D";
    public final static String GET_CONTROLLER_GROUP_6E = "6E";
    public final static String GET_CONTROLLER_GROUP_75 = "75";

    public final static String GET_LIFETIME_MAX_CONTROLLER_TEMPERATURE_COMMAND_STRING = "7c";
    public final static String GET_LIFETIME_MAX_MOTOR_TEMPERATURE_COMMAND_STRING = "7d";
    public final static String GET_LIFETIME_MAX_CONTROLLER_CURRENT_COMMAND_STRING = "7e";
    /**
     * Controller codes are not listed in numeric order: 64, 66, 7b, 79 and 65 sit together, so
     * look up each code by name.
     */
    public final static String GET_CONTROLLER_ASSIST_LEVEL_COMMAND_STRING = "64";
    public final static String GET_CONTROLLER_TOTAL_DISTANCE_COMMAND_STRING = "66";
    public final static String GET_TORQUE_SENSOR_VOLTAGE_COMMAND_STRING = "7b";
    public final static String GET_STATUS_CODE_COMMAND_STRING = "79";
    public final static String GET_CONTROLLER_ACTUAL_SPEED_COMMAND_STRING = "65";

    public final static String READ_STATE_OF_HEALTH = "5b";
    /**
     * Two codes cover cells in blocks of ten (1–10 and 11–20), unlike the one-code-per-cell
     * constants above.
     */
    public final static String READ_CELL_VOLTAGE_1_10 = "81";
    public final static String READ_CELL_VOLTAGE_11_20 = "82";
    public final static String READ_CELL_STATUS_REGISTER = "83";
    public final static String READ_BOARD_STATUS_REGISTER = "84";

    public final static String GET_ACTUAL_CONTROLLER_TEMPERATURE_COMMAND_STRING = "61";
    public final static String GET_ACTUAL_MOTOR_INPUT_CURRENT_COMMAND_STRING = "71";

    public final static String GET_ADDON_ERROR_COMMAND_STRING = "7a";

    /**
     * The private constructor stops instances from being created; only the static constants are
     * meant to be used.
     */
    private BTCommands() {
    }

    public final static String BT_TEST_COMMAND = "87";

    //Custom command
    public final static String SET_CLOCK_ON_BOARD = "SET_CLOCK_ON_BOARD";
}
