/*
 * Defines string constants used as preference keys, plus the names of three preference files that
 * SharedPreferenceManager.clear() empties. Each key's value equals its constant name, and stored
 * data is found by that string, so changing a value leaves data saved under the old string
 * unreachable.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.preferences;

/**
 * Constants representing the keys for common Shared Preferences used by the entire application.
 */
public interface SharedPreferencesKey {

    String BIKE_SERIAL_TO_CONNECT = "BIKE_SERIAL_TO_CONNECT";

    String ALARM_SNOOZED = "ALARM_SNOOZED";
    String NOTIFICATION_UNREAD = "NOTIFICATION_UNREAD";

    String FB_SYNC_DONE_DATE = "FB_SYNC_DONE_DATE";
    String EXCHANGE_RATES = "EXCHANGE_RATES";
    String PERSONAL_PAGE_OBTAINED = "PERSONAL_PAGE_OBTAINED";
    String SESSION_LENGTH = "SESSION_LENGTH";

    String NUMBER_OF_POSTS = "NUMBER_OF_POSTS";
    String NUMBER_OF_POSTS_GENERAL = "NUMBER_OF_POSTS_GENERAL";
    String INBOX_UNREAD_MESSAGES = "INBOX_UNREAD_MESSAGES";
    String BOARD_SERVICES = "BOARD_SERVICES";

    String DIRECTIONS = "DIRECTIONS";
    String GPS_POSITION = "GPS_POSITION";

    String APP_REVIEW_COUNTER = "APP_REVIEW_COUNTER";
    String APP_REVIEW_VERSION = "APP_REVIEW_VERSION";

    String DELTA_KCAL = "DELTA_KCAL";

    String DIALOG_LOCATION_SETTINGS_DISABLED_SHOWN = "DIALOG_LOCATION_SETTINGS_DISABLED_SHOWN";
    String DIALOG_LOCATION_SETTINGS_SECURITY_DISABLED_SHOWN = "DIALOG_LOCATION_SETTINGS_SECURITY_DISABLED_SHOWN";
    String DIALOG_LOCATION_SETTINGS_NO_HIGH_ACCURACY_SHOWN = "DIALOG_LOCATION_SETTINGS_NO_HIGH_ACCURACY_SHOWN";

    /**
     * Names of preference files cleared by {@link SharedPreferenceManager#clear(android.content.Context)}.
     */
    String PREFERENCE_OPEN_GRAPH = "opengraph";
    String PREFERENCE_RESUME = "resume";
    String PREFERENCE_DIAGNOSTIC = "diagnostic";

    /**
     * A key rather than a file name, with a camelCase value unlike the other keys here.
     */
    String DIAGNOSTIC_PREFERENCES_SPEED_ARRAY = "speedArray";
}
