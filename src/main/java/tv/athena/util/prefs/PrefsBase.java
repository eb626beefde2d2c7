/*
 * Each put opens an editor, writes one value and applies it, while getters read straight from the
 * preferences; the named putX forms route to the same put overloads.
 */
package tv.athena.util.prefs;

import android.content.SharedPreferences;

/**
 * Typed reads and writes over one SharedPreferences file; writes are applied at once.
 */
public class PrefsBase {
    protected final SharedPreferences preferences;

    public PrefsBase(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * apply() updates the in-memory values at once and writes to disk later, so a get right after
     * already sees the new value.
     */
    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Each named form calls the put overload matching its argument's static type.
     */
    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    /**
     * A missing key gives null.
     */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Applied like a write, so a read right after already sees the key gone.
     */
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
