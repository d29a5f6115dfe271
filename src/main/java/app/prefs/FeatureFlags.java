/*
 * Wraps the app's default SharedPreferences as a singleton enum. Every getter reads through
 * getAll() and converts the raw object, and every setter goes through put(), which picks the typed
 * editor call from the value's runtime type and commits synchronously. Many methods are plain
 * aliases of getString, getBoolean, getLong or put.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.dratemex.ihcmarf.common.Application;

/**
 * The app's stored settings: one SharedPreferences file, read and written by key.
 */
public enum FeatureFlags {
    INSTANCE;

    /**
     * The preferences are looked up on every call, not cached.
     */
    public SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
    }

    public Object value(String key) {
        // getAll() returns every entry, so a value stored under any type can be read back and
        // converted; a missing key gives null.
        return preferences().getAll().get(key);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public String getString(String key) {
        Object value = value(key);
        // A missing key reads as the empty string; other types use their toString, so a stored 5
        // becomes "5".
        return value == null ? "" : value.toString();
    }

    public boolean getBoolean(String key) {
        Object value = value(key);
        // A stored string "true", in any case, counts as true; a missing key becomes "null", which
        // parses as false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public boolean isEnabled(String key) {
        return getBoolean(key);
    }

    public boolean getFlag(String key) {
        return getBoolean(key);
    }

    public long getLong(String key) {
        Object value = value(key);
        // Integers, longs and floats convert directly, so a float 2.7 gives 2; strings are parsed,
        // and anything that cannot be parsed, a missing key included, gives 0.
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getInt(String key) {
        // This is a narrowing cast: a stored long above Integer.MAX_VALUE wraps, so 2147483648
        // becomes -2147483648.
        return (int) getLong(key);
    }

    public int getInteger(String key) {
        return getInt(key);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        // A null value removes the key; Double and any other type is saved as a string, so a
        // Double 2.5 is stored as "2.5", and getLong later reads it as 0.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else if (value == null) editor.remove(key);
        else editor.putString(key, value.toString());
        // commit() writes before it returns, so a read straight after sees the new value.
        editor.commit();
    }

    public void set(String key, Object value) {
        put(key, value);
    }

    public void setValue(String key, Object value) {
        put(key, value);
    }

    public void setBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void setFlag(String key, boolean value) {
        put(key, value);
    }

    public void setLong(String key, long value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    public void clearAll() {
        // Erases every key in the default preferences file, not only the ones written through this
        // class.
        preferences().edit().clear().commit();
    }
}
