/*
 * Wraps one SharedPreferences file with typed getters and savers, and keeps a process-wide
 * instance set up by with() and later fetched by get(). Construction registers the manager as a
 * change listener on its file, and one editor created at construction is reused by every save and
 * remove, each applying at once. A save that takes a callback parks it until the next change event
 * on the file, which runs it once and clears it. getOneShotInstance builds a separate manager that
 * is not stored as the shared instance.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

public class SharedPreferenceManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set only by the with() overloads; null until one of them runs.
     */
    static SharedPreferenceManager instance;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * Holds at most one pending callback; a second callback-taking save before a change event
     * replaces the first.
     */
    private SharedPreferenceSavedListener savedListener;

    SharedPreferenceManager(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = preferences.edit();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    SharedPreferenceManager(Context context, String name, int mode) {
        this.preferences = context.getSharedPreferences(name, mode);
        this.editor = preferences.edit();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Throws ExceptionInInitializerError if no with() call has set the instance yet.
     */
    public static SharedPreferenceManager get() {
        if (instance == null) {
            throw new ExceptionInInitializerError(SharedPreferenceManager.class.getSimpleName() + " should be initialized first.");
        }
        return instance;
    }

    public static SharedPreferenceManager getOneShotInstance(Context context, String name, int mode) {
        return new SharedPreferenceManagerBuilder(context, name, mode).build();
    }

    /**
     * Once the instance exists, later calls return it unchanged, so a later with(context, name,
     * mode) does not switch files.
     */
    public static SharedPreferenceManager with(Context context) {
        if (instance == null) {
            instance = new SharedPreferenceManagerBuilder(context, null, -1).build();
        }

        return instance;
    }

    public static SharedPreferenceManager with(Context context, String name, int mode) {
        if (instance == null) {
            instance = new SharedPreferenceManagerBuilder(context, name, mode).build();
        }

        return instance;
    }

    /**
     * Clears this manager's own file, then the default file and the three files named in
     * SharedPreferencesKey, each with apply(); the default file is cleared twice when this manager
     * wraps it.
     */
    public void clear(Context context) {
        editor.clear().apply();

        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();

        context.getSharedPreferences(SharedPreferencesKey.PREFERENCE_OPEN_GRAPH, Context.MODE_PRIVATE).edit().clear().apply();

        context.getSharedPreferences(SharedPreferencesKey.PREFERENCE_RESUME, Context.MODE_PRIVATE).edit().clear().apply();

        context.getSharedPreferences(SharedPreferencesKey.PREFERENCE_DIAGNOSTIC, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return preferences.getStringSet(key, defaultValue);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (savedListener != null) {
            savedListener.onSharedPreferenceSaved();
        }
        savedListener = null;
    }

    public void remove(String key) {
        editor.remove(key).apply();
    }

    public void save(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public void save(String key, float value) {
        editor.putFloat(key, value).apply();
    }

    public void save(String key, long value) {
        editor.putLong(key, value).apply();
    }

    public void save(String key, String value) {
        editor.putString(key, value).apply();
    }

    public void save(String key, String value, SharedPreferenceSavedListener savedListener) {
        // Skips the write when nothing would change: a null value with the key absent, or a value
        // equal to the stored one. E.g. stored "a" and save("k", "a", l) calls l at once; a stored
        // Integer 1 against "1" does not match, so the write happens.
        if (value == null ? !preferences.contains(key) : value.equals(preferences.getAll().get(key))) {
            if (savedListener != null) {
                savedListener.onSharedPreferenceSaved();
            }
            return;
        }
        // Set before writing so that the change event raised by the save finds it.
        this.savedListener = savedListener;
        save(key, value);
    }

    public void save(String key, Set<String> value) {
        editor.putStringSet(key, value).apply();
    }

    public interface SharedPreferenceSavedListener {
        void onSharedPreferenceSaved();
    }

    private static class SharedPreferenceManagerBuilder {
        private final Context context;
        private final String name;
        private final int mode;

        public SharedPreferenceManagerBuilder(Context context, String name, int mode) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            // Keeps the application context, so the manager does not hold on to an activity passed
            // in.
            this.context = context.getApplicationContext();
            this.name = name;
            this.mode = mode;
        }

        public SharedPreferenceManager build() {
            // A mode of -1 or a null name selects the default preference file, which is what
            // with(Context) passes.
            if (mode == -1 || name == null) {
                return new SharedPreferenceManager(context);
            }
            return new SharedPreferenceManager(context, name, mode);
        }
    }
}
