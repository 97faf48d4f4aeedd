/*
 * Supplies the GATT service and characteristic UUID strings for a bike controller, and can switch
 * each instance between a full 128-bit set and a 16-bit short-form set. Most getters return one
 * constant of a pair, chosen by the shouldUse128Bit flag. That flag starts true and changes only
 * through setShouldUse128Bit, so the setter has to run before UUIDs are fetched if the short forms
 * are wanted. The commandIsImplemented overloads pair the current service UUID with a
 * characteristic UUID and ask a BleService whether the connected device exposes that
 * characteristic. A static map, filled once, turns known UUIDs into display names for
 * getCharacteristicName; parse and the data accessors return only empty or null values.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.services;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDiscoverableService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;

import java.util.HashMap;

/**
 * Marks the class for API level 18 so lint accepts the BluetoothGattCharacteristic use, since the
 * GATT classes first appeared at that level.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ControllerBleService extends BleDiscoverableService<byte[]> {

  /**
   * Returned by getCharacteristicName for any UUID absent from CHARACTERISTIC_MAP. That includes
   * every 16-bit short form, because the map holds none of them.
   */
  public static final String UNKNOWN = "Unknown";

  public static final String SERVICE_TAG = "CONTROLLER_SERVICE";
  /**
   * The service UUID pair; getServiceUUID picks one of the two at call time from shouldUse128Bit.
   */
  public static final String UUID_SERVICE_128 = "981c2a71-3fe3-4e36-b261-835c1fc314db";
  /**
   * The short forms are 16-bit values written out in the Bluetooth Base UUID pattern. Both sets
   * are therefore full-length strings and can be passed to the same lookup calls.
   */
  public static final String UUID_SERVICE_16 = "0000ffb0-0000-1000-8000-00805f9b34fb";

  /**
   * Each characteristic below comes as an _128/_16 pair with a getter that chooses between them
   * through the flag, up to the assist-level setter and thrust constants further down.
   */
  public static final String CONTROLLER_MODE_UUID_128 = "708cc74c-e92e-453a-94c4-2c9ebec542b5";
  public static final String CONTROLLER_MODE_UUID_16 = "0000ffb7-0000-1000-8000-00805f9b34fb";

  public static final String CONTROLLER_COMMAND_LIST_UUID_128 = "8e942588-6305-444b-8d3a-a5c5aecd33f8";
  public static final String CONTROLLER_COMMAND_LIST_UUID_16 = "0000ffcb-0000-1000-8000-00805f9b34fb";

  public static final String CONTROLLER_ACTUAL_PEDAL_SPEED_UUID_128 = "a706c8b9-ba53-4b45-8959-11b9b985ee20";
  public static final String CONTROLLER_ACTUAL_PEDAL_SPEED_UUID_16 = "0000ffb3-0000-1000-8000-00805f9b34fb";

  public static final String MOTOR_ACTUAL_INPUT_CURRENT_UUID_128 = "e13b8c71-b2d6-4ace-b8e9-265958f69f57";
  public static final String MOTOR_ACTUAL_INPUT_CURRENT_UUID_16 = "0000ffc1-0000-1000-8000-00805f9b34fb";

  public static final String MOTOR_ACTUAL_RPM_UUID_128 = "3bdf2f37-47f7-4a37-807c-6ad4d1c6eb95";
  public static final String MOTOR_ACTUAL_RPM_UUID_16 = "0000ffc3-0000-1000-8000-00805f9b34fb";

  public static final String CONTROLLER_TOTAL_DISTANCE_UUID_128 = "5f6f75d1-0e44-492b-96b8-e0bc22c91ec3";
  public static final String CONTROLLER_TOTAL_DISTANCE_UUID_16 = "0000ffb6-0000-1000-8000-00805f9b34fb";

  public static final String CONTROLLER_ACTUAL_SPEED_UUID_128 = "1fd7f24f-2c39-46ef-b3ac-cb22aec72896";
  public static final String CONTROLLER_ACTUAL_SPEED_UUID_16 = "0000ffb5-0000-1000-8000-00805f9b34fb";

  public static final String CONTROLLER_ACTUAL_TEMPERATURE_UUID_128 = "4441c2f0-c5bc-44a4-84bd-7d5ba4917795";
  public static final String CONTROLLER_ACTUAL_TEMPERATURE_UUID_16 = "0000ffb1-0000-1000-8000-00805f9b34fb";

  public static final String LIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE_UUID_128 = "4792c9f4-6154-4f38-bbbf-72a1ac05d5a1";
  public static final String LIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE_UUID_16 = "0000ffcd-0000-1000-8000-00805f9b34fb";

  public static final String CONTROLLER_ACTUAL_SPEED_SENSOR_RPM_UUID_128 = "65636d26-d667-4ca3-a80e-4fe576f5922b";
  public static final String CONTROLLER_ACTUAL_SPEED_SENSOR_RPM_UUID_16 = "0000ffb2-0000-1000-8000-00805f9b34fb";

  public static final String CONTROLLER_SERIAL_NUMBER_UUID_128 = "59c59fdc-e7f9-4aa7-84bc-2549b4950869";
  public static final String CONTROLLER_SERIAL_NUMBER_UUID_16 = "0000ffb8-0000-1000-8000-00805f9b34fb";

  public static final String CONTROLLER_ACTUAL_ASSIST_LEVEL_UUID_128 = "1b530ef2-92a0-4048-ae5a-aa98f5275312";
  public static final String CONTROLLER_ACTUAL_ASSIST_LEVEL_UUID_16 = "0000ffb4-0000-1000-8000-00805f9b34fb";
  public static final String ACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE_UUID_128 = "ad69bd58-c7b0-4188-8333-8925a1ce74ce";
  public static final String ACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE_UUID_16 = "0000ffcc-0000-1000-8000-00805f9b34fb";

  public static final String MOTOR_ACTUAL_OUTPUT_CURRENT_UUID_128 = "4696fcc1-834b-4c34-b332-d920df6fa9d7";
  public static final String MOTOR_ACTUAL_OUTPUT_CURRENT_UUID_16 = "0000ffc2-0000-1000-8000-00805f9b34fb";


  public static final String LIFETIME_MAXIMUM_CONTROLLER_CURRENT_UUID_128 = "f8d8355b-a21c-42eb-bf84-a2724b5d6bf1";
  public static final String LIFETIME_MAXIMUM_CONTROLLER_CURRENT_UUID_16 = "0000ffcf-0000-1000-8000-00805f9b34fb";

  public static final String CONTROLLER_IDENTIFIER_CODE_UUID_128 = "1a049bfa-64b1-40b1-92e5-06b82dea2151";
  public static final String CONTROLLER_IDENTIFIER_CODE_UUID_16 = "0000ffb9-0000-1000-8000-00805f9b34fb";

  public static final String CONTROLLER_PRODUCTION_DATE_UUID_128 = "e88babdc-b009-4a95-8576-f86becf73353";
  public static final String CONTROLLER_PRODUCTION_DATE_UUID_16 = "0000ffba-0000-1000-8000-00805f9b34fb";

  public static final String CONTROLLER_AVERAGE_PEAK_CURRENT_UUID_128 = "9fa4c637-ab67-4ad8-a637-ff5625a321a8";
  public static final String CONTROLLER_AVERAGE_PEAK_CURRENT_UUID_16 = "0000ffbb-0000-1000-8000-00805f9b34fb";

  public static final String CONTROLLER_LIMIT_1_UUID_128 = "340cabbd-9117-43fc-93b2-d75fd86df6f6";
  public static final String CONTROLLER_LIMIT_1_UUID_16 = "0000ffbc-0000-1000-8000-00805f9b34fb";

  public static final String CONTROLLER_LIMIT_2_UUID_128 = "528bff80-80b0-4ade-929c-7fb64cff02b6";
  public static final String CONTROLLER_LIMIT_2_UUID_16 = "0000ffbd-0000-1000-8000-00805f9b34fb";

  public static final String CONTROLLER_LIMIT_3_UUID_128 = "d1e54a5e-9de1-476b-ae45-d254bf514ae1";
  public static final String CONTROLLER_LIMIT_3_UUID_16 = "0000ffbe-0000-1000-8000-00805f9b34fb";

  public static final String MOTOR_ACTUAL_INPUT_VOLTAGE_UUID_128 = "2fff08e2-24a5-4c7c-9434-f6652b96427e";
  public static final String MOTOR_ACTUAL_INPUT_VOLTAGE_UUID_16 = "0000ffc0-0000-1000-8000-00805f9b34fb";

  public static final String MOTOR_ACTUAL_TEMPERATURE_UUID_128 = "7d0533e7-7101-4aed-80da-dc2f70e7a471";
  public static final String MOTOR_ACTUAL_TEMPERATURE_UUID_16 = "0000ffc4-0000-1000-8000-00805f9b34fb";

  public static final String LIFETIME_MAXIMUM_MOTOR_TEMPERATURE_UUID_128 = "5e941af9-3944-4589-a3b1-35b7d6a5808e";
  public static final String LIFETIME_MAXIMUM_MOTOR_TEMPERATURE_UUID_16 = "0000ffce-0000-1000-8000-00805f9b34fb";

  public static final String MOTOR_LIMIT_UUID_128 = "0488e735-36e3-44f4-80dd-5e800839fc82";
  public static final String MOTOR_LIMIT_UUID_16 = "0000ffc5-0000-1000-8000-00805f9b34fb";

  public static final String ALARM_CODE_UUID_128 = "610479de-a628-47db-9c52-6063ac6b7972";
  public static final String ALARM_CODE_UUID_16 = "0000ffc6-0000-1000-8000-00805f9b34fb";

  public static final String SENSOR_CODE_UUID_128 = "dbc25f00-60fe-4e27-8dce-0c6b97528b0b";
  public static final String SENSOR_CODE_UUID_16 = "0000ffc7-0000-1000-8000-00805f9b34fb";

  public static final String ADDON_ERROR_UUID_128 = "1ca393bb-7fb3-40fa-8c60-977cbe459405";
  public static final String ADDON_ERROR_UUID_16 = "0000ffca-0000-1000-8000-00805f9b34fb";

  public static final String ERROR_CODE_UUID_128 = "094bd1ff-5be9-47dc-a622-6c3a07a4f117";
  public static final String ERROR_CODE_UUID_16 = "0000ffc8-0000-1000-8000-00805f9b34fb";

  public static final String STATUS_CODE_UUID_128 = "ad9c960d-6654-4ed3-af9d-06dca2e1ec14";
  public static final String STATUS_CODE_UUID_16 = "0000ffc9-0000-1000-8000-00805f9b34fb";

  /**
   * These two have no 16-bit counterpart, so their getters return the 128-bit value whatever the
   * flag says.
   */
  public static final String REMAINING_RANGE_IN_SUPPORT_MODE_UUID_128 = "91ea0311-4a4a-41b9-b6be-8233d8ac89ea";
  public static final String SET_CONTROLLER_ACTUAL_ASSIST_LEVEL_UUID_128 = "843821c3-953d-48a5-900e-f721c2e2e45d";

  /**
   * The thrust-factor UUIDs are not split by width. They are the same for both settings of
   * shouldUse128Bit.
   */
  public static final String READ_THRUST_FACTOR_UUID = "63a2911a-6ca7-44ca-b1ce-fc0604151a3f";
  public static final String WRITE_THRUST_FACTOR_UUID = "3ed57c76-893b-4d4f-8769-b35ab51e826b";

  /**
   * Public, static and mutable, so every instance and any caller share one map. Lookups use exact
   * String equality, which is case-sensitive, so a UUID in upper case will not match these
   * lower-case keys.
   */
  public static final HashMap<String, String> CHARACTERISTIC_MAP = new HashMap<String, String>();

  static {
    // Runs once when the class is initialised, before any constructor, so the map is already full
    // by the time the first instance exists.
    CHARACTERISTIC_MAP.put(CONTROLLER_COMMAND_LIST_UUID_128, "CONTROLLER_COMMAND_LIST");

    CHARACTERISTIC_MAP.put(CONTROLLER_ACTUAL_TEMPERATURE_UUID_128, "CONTROLLER_ACTUAL_TEMPERATURE");

    CHARACTERISTIC_MAP.put(CONTROLLER_ACTUAL_SPEED_SENSOR_RPM_UUID_128, "CONTROLLER_ACTUAL_SPEED_SENSOR_RPM");
    CHARACTERISTIC_MAP.put(CONTROLLER_ACTUAL_PEDAL_SPEED_UUID_128, "CONTROLLER_ACTUAL_PEDAL_SPEED");
    CHARACTERISTIC_MAP.put(CONTROLLER_ACTUAL_ASSIST_LEVEL_UUID_128, "CONTROLLER_ACTUAL_ASSIST_LEVEL");
    CHARACTERISTIC_MAP.put(CONTROLLER_ACTUAL_SPEED_UUID_128, "CONTROLLER_ACTUAL_SPEED");
    CHARACTERISTIC_MAP.put(CONTROLLER_TOTAL_DISTANCE_UUID_128, "CONTROLLER_TOTAL_DISTANCE");
    CHARACTERISTIC_MAP.put(CONTROLLER_MODE_UUID_128, "CONTROLLER_MODE");

    CHARACTERISTIC_MAP.put(ACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE_UUID_128, "ACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE");

    CHARACTERISTIC_MAP.put(LIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE_UUID_128, "LIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE");
    CHARACTERISTIC_MAP.put(LIFETIME_MAXIMUM_CONTROLLER_CURRENT_UUID_128, "LIFETIME_MAXIMUM_CONTROLLER_CURRENT");

    CHARACTERISTIC_MAP.put(CONTROLLER_SERIAL_NUMBER_UUID_128, "CONTROLLER_SERIAL_NUMBER");
    CHARACTERISTIC_MAP.put(CONTROLLER_IDENTIFIER_CODE_UUID_128, "CONTROLLER_IDENTIFIER_CODE");
    CHARACTERISTIC_MAP.put(CONTROLLER_PRODUCTION_DATE_UUID_128, "CONTROLLER_PRODUCTION_DATE");
    CHARACTERISTIC_MAP.put(CONTROLLER_AVERAGE_PEAK_CURRENT_UUID_128, "CONTROLLER_AVARAGE_PEAK_CURRENT");
    CHARACTERISTIC_MAP.put(CONTROLLER_LIMIT_1_UUID_128, "CONTROLLER_LIMIT_1");
    CHARACTERISTIC_MAP.put(CONTROLLER_LIMIT_2_UUID_128, "CONTROLLER_LIMIT_2");
    CHARACTERISTIC_MAP.put(CONTROLLER_LIMIT_3_UUID_128, "CONTROLLER_LIMIT_3");

    CHARACTERISTIC_MAP.put(MOTOR_ACTUAL_INPUT_VOLTAGE_UUID_128, "MOTOR_ACTUAL_INPUT_VOLTAGE");
    CHARACTERISTIC_MAP.put(MOTOR_ACTUAL_INPUT_CURRENT_UUID_128, "MOTOR_ACTUAL_INPUT_CURRENT");
    CHARACTERISTIC_MAP.put(MOTOR_ACTUAL_OUTPUT_CURRENT_UUID_128, "MOTOR_ACTUAL_OUTPUT_CURRENT");
    CHARACTERISTIC_MAP.put(MOTOR_ACTUAL_RPM_UUID_128, "MOTOR_ACTUAL_RPM");
    CHARACTERISTIC_MAP.put(MOTOR_ACTUAL_TEMPERATURE_UUID_128, "MOTOR_ACTUAL_TEMPERATURE");
    CHARACTERISTIC_MAP.put(LIFETIME_MAXIMUM_MOTOR_TEMPERATURE_UUID_128, "LIFETIME_MAXIMUM_MOTOR_TEMPERATURE");
    CHARACTERISTIC_MAP.put(MOTOR_LIMIT_UUID_128, "MOTOR_LIMIT");

    CHARACTERISTIC_MAP.put(ALARM_CODE_UUID_128, "ALARM_CODE");
    CHARACTERISTIC_MAP.put(SENSOR_CODE_UUID_128, "SENSOR_CODE");
    CHARACTERISTIC_MAP.put(ERROR_CODE_UUID_128, "ERROR_CODE");
    CHARACTERISTIC_MAP.put(STATUS_CODE_UUID_128, "STATUS_CODE");
    CHARACTERISTIC_MAP.put(ADDON_ERROR_UUID_128, "ADDON_ERROR");

    // The stored name keeps the _UUID_128 suffix, so getCharacteristicName returns that exact text
    // for this UUID.
    CHARACTERISTIC_MAP.put(REMAINING_RANGE_IN_SUPPORT_MODE_UUID_128, "REMAINING_RANGE_IN_SUPPORT_MODE_UUID_128");

    // As above, these names keep the _UUID suffix, for example "READ_THRUST_FACTOR_UUID".
    CHARACTERISTIC_MAP.put(READ_THRUST_FACTOR_UUID, "READ_THRUST_FACTOR_UUID");
    CHARACTERISTIC_MAP.put(WRITE_THRUST_FACTOR_UUID, "WRITE_THRUST_FACTOR_UUID");

  }

  // Selects the 128-bit UUIDs when true, the 16-bit short-form UUIDs otherwise.
  private boolean shouldUse128Bit = true;

  /**
   * A new instance starts in 128-bit mode because the field initialiser sets shouldUse128Bit to
   * true.
   */
  public ControllerBleService() {
    super();
  }

  /**
   * Passes this service into the command so the command can resolve its characteristic UUID from
   * here. The service UUID is read at the same moment, so the check reflects the flag as it stands
   * when the call is made.
   */
  public boolean commandIsImplemented(BleService bleService, ControllerBleCommand command) {
    return bleService.checkGattCharacteristic(
        getServiceUUID(),
        command.getCharacteristicUUID(this)
    );
  }

  /**
   * Every getter of this kind returns the _128 constant when shouldUse128Bit is true and the _16
   * constant otherwise. For example, after setShouldUse128Bit(false) this one returns
   * ACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE_UUID_16.
   */
  public String getACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE_UUID() {
    return shouldUse128Bit ? ACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE_UUID_128 : ACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE_UUID_16;
  }

  public String getADDON_ERROR_UUID() {
    return shouldUse128Bit ? ADDON_ERROR_UUID_128 : ADDON_ERROR_UUID_16;
  }

  public String getALARM_CODE_UUID() {
    return shouldUse128Bit ? ALARM_CODE_UUID_128 : ALARM_CODE_UUID_16;
  }

  public String getCONTROLLER_ACTUAL_ASSIST_LEVEL_UUID() {
    return shouldUse128Bit ? CONTROLLER_ACTUAL_ASSIST_LEVEL_UUID_128 : CONTROLLER_ACTUAL_ASSIST_LEVEL_UUID_16;
  }

  public String getCONTROLLER_ACTUAL_SPEED_SENSOR_RPM_UUID() {
    return shouldUse128Bit ? CONTROLLER_ACTUAL_SPEED_SENSOR_RPM_UUID_128 : CONTROLLER_ACTUAL_SPEED_SENSOR_RPM_UUID_16;
  }

  public String getCONTROLLER_ACTUAL_SPEED_UUID() {
    return shouldUse128Bit ? CONTROLLER_ACTUAL_SPEED_UUID_128 : CONTROLLER_ACTUAL_SPEED_UUID_16;
  }

  public String getCONTROLLER_ACTUAL_TEMPERATURE_UUID() {
    return shouldUse128Bit ? CONTROLLER_ACTUAL_TEMPERATURE_UUID_128 : CONTROLLER_ACTUAL_TEMPERATURE_UUID_16;
  }

  public String getCONTROLLER_AVERAGE_PEAK_CURRENT_UUID() {
    return shouldUse128Bit ? CONTROLLER_AVERAGE_PEAK_CURRENT_UUID_128 : CONTROLLER_AVERAGE_PEAK_CURRENT_UUID_16;
  }

  public String getCONTROLLER_IDENTIFIER_CODE_UUID() {
    return shouldUse128Bit ? CONTROLLER_IDENTIFIER_CODE_UUID_128 : CONTROLLER_IDENTIFIER_CODE_UUID_16;
  }

  public String getCONTROLLER_LIMIT_1_UUID() {
    return shouldUse128Bit ? CONTROLLER_LIMIT_1_UUID_128 : CONTROLLER_LIMIT_1_UUID_16;
  }

  public String getCONTROLLER_LIMIT_2_UUID() {
    return shouldUse128Bit ? CONTROLLER_LIMIT_2_UUID_128 : CONTROLLER_LIMIT_2_UUID_16;
  }

  public String getCONTROLLER_LIMIT_3_UUID() {
    return shouldUse128Bit ? CONTROLLER_LIMIT_3_UUID_128 : CONTROLLER_LIMIT_3_UUID_16;
  }

  public String getCONTROLLER_MODE_UUID() {
    return shouldUse128Bit ? CONTROLLER_MODE_UUID_128 : CONTROLLER_MODE_UUID_16;
  }

  public String getCONTROLLER_PRODUCTION_DATE_UUID() {
    return shouldUse128Bit ? CONTROLLER_PRODUCTION_DATE_UUID_128 : CONTROLLER_PRODUCTION_DATE_UUID_16;
  }

  public String getCONTROLLER_SERIAL_NUMBER_UUID() {
    return shouldUse128Bit ? CONTROLLER_SERIAL_NUMBER_UUID_128 : CONTROLLER_SERIAL_NUMBER_UUID_16;
  }

  public String getCONTROLLER_TOTAL_DISTANCE_UUID() {
    return shouldUse128Bit ? CONTROLLER_TOTAL_DISTANCE_UUID_128 : CONTROLLER_TOTAL_DISTANCE_UUID_16;
  }

  /**
   * Differs from its neighbours only in naming style; it switches between the command-list pair in
   * the same way.
   */
  public String getControllerCommandListUuid() {
    return shouldUse128Bit ? CONTROLLER_COMMAND_LIST_UUID_128 : CONTROLLER_COMMAND_LIST_UUID_16;
  }

  public String getERROR_CODE_UUID() {
    return shouldUse128Bit ? ERROR_CODE_UUID_128 : ERROR_CODE_UUID_16;
  }

  public String getLIFETIME_MAXIMUM_CONTROLLER_CURRENT_UUID() {
    return shouldUse128Bit ? LIFETIME_MAXIMUM_CONTROLLER_CURRENT_UUID_128 : LIFETIME_MAXIMUM_CONTROLLER_CURRENT_UUID_16;
  }

  public String getLIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE_UUID() {
    return shouldUse128Bit ? LIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE_UUID_128 : LIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE_UUID_16;
  }

  public String getLIFETIME_MAXIMUM_MOTOR_TEMPERATURE_UUID() {
    return shouldUse128Bit ? LIFETIME_MAXIMUM_MOTOR_TEMPERATURE_UUID_128 : LIFETIME_MAXIMUM_MOTOR_TEMPERATURE_UUID_16;
  }

  public String getMOTOR_ACTUAL_INPUT_CURRENT_UUID() {
    return shouldUse128Bit ? MOTOR_ACTUAL_INPUT_CURRENT_UUID_128 : MOTOR_ACTUAL_INPUT_CURRENT_UUID_16;
  }

  public String getMOTOR_ACTUAL_INPUT_VOLTAGE_UUID() {
    return shouldUse128Bit ? MOTOR_ACTUAL_INPUT_VOLTAGE_UUID_128 : MOTOR_ACTUAL_INPUT_VOLTAGE_UUID_16;
  }

  public String getMOTOR_ACTUAL_OUTPUT_CURRENT_UUID() {
    return shouldUse128Bit ? MOTOR_ACTUAL_OUTPUT_CURRENT_UUID_128 : MOTOR_ACTUAL_OUTPUT_CURRENT_UUID_16;
  }

  public String getMOTOR_ACTUAL_RPM_UUID() {
    return shouldUse128Bit ? MOTOR_ACTUAL_RPM_UUID_128 : MOTOR_ACTUAL_RPM_UUID_16;
  }

  public String getMOTOR_ACTUAL_TEMPERATURE_UUID() {
    return shouldUse128Bit ? MOTOR_ACTUAL_TEMPERATURE_UUID_128 : MOTOR_ACTUAL_TEMPERATURE_UUID_16;
  }

  public String getMOTOR_LIMIT_UUID() {
    return shouldUse128Bit ? MOTOR_LIMIT_UUID_128 : MOTOR_LIMIT_UUID_16;
  }

  public String getSENSOR_CODE_UUID() {
    return shouldUse128Bit ? SENSOR_CODE_UUID_128 : SENSOR_CODE_UUID_16;
  }

  public String getSTATUS_CODE_UUID() {
    return shouldUse128Bit ? STATUS_CODE_UUID_128 : STATUS_CODE_UUID_16;
  }

  /**
   * Reads the same flag as the characteristic getters, so a service UUID and a characteristic UUID
   * fetched without a flag change in between always belong to the same width set.
   */
  @Override
  public String getServiceUUID() {
    return shouldUse128Bit ? UUID_SERVICE_128 : UUID_SERVICE_16;
  }

  /**
   * Only affects values fetched afterwards; UUID strings already handed out keep their width. The
   * three fixed 128-bit getters and CHARACTERISTIC_MAP are not affected. The field is neither
   * volatile nor synchronized.
   */
  public void setShouldUse128Bit(boolean shouldUse128Bit) {
    this.shouldUse128Bit = shouldUse128Bit;
  }

  /**
   * Resolves a name only for the 128-bit keys and the thrust-factor UUIDs. For example,
   * CONTROLLER_MODE_UUID_16 gives "Unknown" even while the instance is in 16-bit mode.
   */
  @Override
  public String getCharacteristicName(String characteristicUuid) {
    // containsKey(null) is false for a HashMap, so a null UUID falls through to UNKNOWN instead of
    // throwing.
    if (CHARACTERISTIC_MAP.containsKey(characteristicUuid)) {
      return CHARACTERISTIC_MAP.get(characteristicUuid);
    }
    return UNKNOWN;
  }

  /**
   * Ignores the characteristic and returns a new zero-length array on every call. No
   * characteristic value is decoded here.
   */
  @Override
  protected byte[] parse(BluetoothGattCharacteristic charac) {
    return new byte[0];
  }

  /**
   * Returns null rather than a UUID, so any code calling it on this service has to cope with null.
   */
  @Override
  public String getDataUUID() {
    return null;
  }

  /**
   * The class name is written as a literal, so renaming or moving the class leaves this string as
   * it is.
   */
  @Override
  public String getName() {
    return "com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService";
  }

  /**
   * Returns null, so callers receive no text from this service.
   */
  @Override
  public String getDataString() {
    return null;
  }

  /**
   * The caller supplies the characteristic UUID directly, while the service UUID still follows the
   * flag. The UUID passed in should match the current width, for example getMOTOR_LIMIT_UUID()
   * called on this same instance.
   */
  public boolean commandIsImplemented(BleService bleService, String characteristicUuid) {
    return bleService.checkGattCharacteristic(
        this.getServiceUUID(),
        characteristicUuid
    );
  }

  /**
   * Switches on the flag like the other characteristic getters, despite its different naming
   * style.
   */
  public String getControllerActualPedalSpeedUuid() {
    return shouldUse128Bit ? CONTROLLER_ACTUAL_PEDAL_SPEED_UUID_128 : CONTROLLER_ACTUAL_PEDAL_SPEED_UUID_16;
  }

  /**
   * An instance method that never reads shouldUse128Bit; it always returns the 128-bit constant.
   */
  public String getSetControllerActualAssistLevelUuid128() {
    return SET_CONTROLLER_ACTUAL_ASSIST_LEVEL_UUID_128;
  }

  /**
   * Static, so it needs no instance and has no access to the flag; it always gives the 128-bit
   * value.
   */
  public static String getRemainingRangeInSupportModeUuid128() {
    return REMAINING_RANGE_IN_SUPPORT_MODE_UUID_128;
  }

  /**
   * Static and independent of the flag. It returns the read-side thrust-factor UUID, which is also
   * a key in CHARACTERISTIC_MAP.
   */
  public static String getReadThrustFactorUuid() {
    return READ_THRUST_FACTOR_UUID;
  }
}
