/*
 * Persists diagnostic state in the private "DIAGNOSTIC_PREFERENCES" file: a set of bike serial
 * numbers in alarm, the last crash and crash request strings, a battery serial number and two
 * flags. Every read and write opens the file again through the application context from
 * ApplicationSingleton, so this object caches nothing and the stored file is the only shared
 * state. The alarm list is changed by reading the whole set, editing it in memory and writing it
 * back under the same key. Writes use apply(), so they reach memory at once and disk later.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.HashSet;
import java.util.Set;

public class DiagnosticDataPreferences {

    /**
     * Created on the first call to get() and reused after that.
     */
    private static DiagnosticDataPreferences instance;

    /**
     * Returns a new editor on each call; its changes are kept only once apply() is called on it.
     */
    private SharedPreferences.Editor getEditor()
    {
        ApplicationSingleton app = ApplicationSingleton.getApplication();
        Context context = app.getContext();

        return context.getSharedPreferences("DIAGNOSTIC_PREFERENCES",
                Context.MODE_PRIVATE).edit();
    }

    public static DiagnosticDataPreferences get()
    {
        if (instance == null)
            instance = new DiagnosticDataPreferences();

        return instance;
    }

    /**
     * Empty serial numbers are skipped, but the set is still written back; e.g. stored {"A"} plus
     * "B" gives {"A","B"}, while plus "" leaves {"A"}. A null argument throws when isEmpty() is
     * reached.
     */
    public void addBikeToListOfBikesInAlarm(String serialNumber)
    {
        Set<String> set = getListOfBikesInAlarm();

        if (set != null && !serialNumber.isEmpty())
            set.add(serialNumber);

        // The removal is applied before the set is put and applied on the same editor, so the key
        // is first dropped and then written again with the updated set.
        SharedPreferences.Editor editor = getEditor();
        editor.remove("LIST_BIKES_IN_ALARM");
        editor.apply();

        editor.putStringSet("LIST_BIKES_IN_ALARM", set);
        editor.apply();
    }

    /**
     * Afterwards getListOfBikesInAlarm() returns its empty default and isABikeInAlarm() returns
     * false.
     */
    public void clearBikesInAlarm() {

        SharedPreferences.Editor editor = getEditor();
        editor.remove("LIST_BIKES_IN_ALARM");
        editor.apply();

    }

    /**
     * Removes every key in this file, including the crash strings, battery serial number and
     * flags, not only the alarm list.
     */
    public void clearPreferences()
    {
        SharedPreferences.Editor editor = getEditor();
        editor.clear();
        editor.apply();
    }

    public boolean containsBikeInListOfBikesInAlarm(String s)
    {
        return getListOfBikesInAlarm().contains(s);
    }

    /**
     * Returns an empty string, not null, when no serial number has been saved.
     */
    public String getBatterySerialNumber()
    {
        ApplicationSingleton app = ApplicationSingleton.getApplication();
        Context context = app.getContext();

        SharedPreferences preferences = context.getSharedPreferences("DIAGNOSTIC_PREFERENCES",
                Context.MODE_PRIVATE);
        return preferences.getString("BATTERY_SERIAL_NUMBER", "");
    }

    public String getBikeCrashReceived()
    {
        ApplicationSingleton app = ApplicationSingleton.getApplication();
        Context context = app.getContext();

        SharedPreferences preferences = context.getSharedPreferences("DIAGNOSTIC_PREFERENCES",
                Context.MODE_PRIVATE);

        // Null means no crash is stored, either never saved or removed by
        // setBikeCrashReceived(null).
        return preferences.getString("CRASH_RECEIVED", null);
    }

    public String getBikeCrashRequestReceived()
    {
        ApplicationSingleton app = ApplicationSingleton.getApplication();
        Context context = app.getContext();

        SharedPreferences preferences = context.getSharedPreferences("DIAGNOSTIC_PREFERENCES",
                Context.MODE_PRIVATE);

        return preferences.getString("CRASH_REQUEST_RECEIVED", null);
    }

    public boolean getDiagnosticDataSent()
    {
        ApplicationSingleton app = ApplicationSingleton.getApplication();
        Context context = app.getContext();

        SharedPreferences preferences = context.getSharedPreferences("DIAGNOSTIC_PREFERENCES",
                Context.MODE_PRIVATE);

        return preferences.getBoolean("DIAGNOSTIC_DATA_SUCCESSFULLY_SENT", false);
    }

    /**
     * Falls back to a new empty HashSet when the key is absent, so callers in this class use
     * contains() and isEmpty() without a null check.
     */
    public Set<String> getListOfBikesInAlarm()
    {
        ApplicationSingleton app = ApplicationSingleton.getApplication();
        Context context = app.getContext();

        SharedPreferences preferences = context.getSharedPreferences("DIAGNOSTIC_PREFERENCES",
                Context.MODE_PRIVATE);
        return preferences.getStringSet("LIST_BIKES_IN_ALARM", new HashSet<String>());
    }

    public boolean isABikeInAlarm()
    {
        Set<String> set = getListOfBikesInAlarm();
        return !set.isEmpty();
    }

    public boolean isBikeCrashReceived() {
        ApplicationSingleton app = ApplicationSingleton.getApplication();
        Context context = app.getContext();

        SharedPreferences preferences = context.getSharedPreferences("DIAGNOSTIC_PREFERENCES",
                Context.MODE_PRIVATE);

        return true;
    }

    /**
     * True exactly when a crash request string is stored; passing null to
     * setBikeCrashRequestReceived makes this false again.
     */
    public boolean isBikeCrashRequestReceived()
    {
        ApplicationSingleton app = ApplicationSingleton.getApplication();
        Context context = app.getContext();

        SharedPreferences preferences = context.getSharedPreferences("DIAGNOSTIC_PREFERENCES",
                Context.MODE_PRIVATE);

        return preferences.getString("CRASH_REQUEST_RECEIVED", null) != null;
    }

    public void removeBikeFromListOfBikesInAlarm(String s)
    {
        // Removing a serial number that is not in the set leaves it unchanged, but the set is
        // still rewritten.
        Set<String> set = getListOfBikesInAlarm();

        set.remove(s);

        SharedPreferences.Editor editor = getEditor();
        editor.remove("LIST_BIKES_IN_ALARM");
        editor.apply();

        editor.putStringSet("LIST_BIKES_IN_ALARM", set);
        editor.apply();

    }

    public void setBatterySerialNumberSaved(String serialNumber)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("BATTERY_SERIAL_NUMBER", serialNumber);
        editor.apply();
    }

    /**
     * Null deletes the key instead of storing a value, so getBikeCrashReceived() then returns its
     * null default.
     */
    public void setBikeCrashReceived(String crash)
    {
        SharedPreferences.Editor editor = getEditor();
        if (crash == null)
            editor.remove("CRASH_RECEIVED");
        else
            editor.putString("CRASH_RECEIVED", crash);

        editor.apply();
    }

    public void setBikeCrashRequestReceived(String request)
    {
        SharedPreferences.Editor editor = getEditor();
        if (request == null)
            editor.remove("CRASH_REQUEST_RECEIVED");
        else
            editor.putString("CRASH_REQUEST_RECEIVED", request);
        editor.apply();
    }

    public void setDiagnosticDataSent(boolean diagnosticDataSent)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("DIAGNOSTIC_DATA_SUCCESSFULLY_SENT", diagnosticDataSent);
        editor.apply();
    }

    /**
     * No method in this class reads "NOTIFY_BIKE_IN_ALARM".
     */
    public void setNotifyBikeInAlarm(boolean notifyBike)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("NOTIFY_BIKE_IN_ALARM", notifyBike);
        editor.apply();
    }
}
