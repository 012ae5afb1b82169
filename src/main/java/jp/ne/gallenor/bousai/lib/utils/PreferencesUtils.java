/*
 * Wraps one SharedPreferences instance with typed getters and setters, adding types the platform
 * lacks. Doubles are kept as decimal strings and integer sets as sets of decimal strings.
 * setBoolean, setDouble, setLong, setString and the set writers use commit, which saves before
 * returning. setInt and remove use apply, which returns at once and saves in the background.
 */
package jp.ne.gallenor.bousai.lib.utils;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferencesのユーティリティクラス
 */
public class PreferencesUtils {
    public SharedPreferences prefs = null;
    public PreferencesUtils(SharedPreferences prefs) {
        this.prefs = prefs;
    }
    public final Set<Integer> toIntegerSet(Set<String> strings) {
        Set<Integer> result = new HashSet<>();
        for(String s : strings) {
            // Each string must be a decimal integer or Integer.valueOf throws
            // NumberFormatException; e.g. {"3","12"} gives {3,12}.
            result.add(Integer.valueOf(s));
        }
        return result;
    }
    public final Set<String> toStringSet(Set<Integer> ints) {
        Set<String> result = new HashSet<>();
        for(Integer val : ints) {
            result.add(String.valueOf(val));
        }
        return result;
    }
    public boolean contains(@NonNull String key) {
        return prefs.contains(key);
    }
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
    public double getDouble(String key, double defValue) {
        String v = prefs.getString(key, null);
        // The stored text must parse as a double, such as "1.5" written by setDouble(key, 1.5);
        // other text throws NumberFormatException.
        return (v != null ? Double.parseDouble(v) : defValue);
    }
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
    public Set<Integer> getIntegerSet(String key, @NonNull Set<Integer> defValue) {
        // The default is converted to strings so that the stored set and the default pass through
        // the same conversion back; defValue must not be null, since toStringSet iterates it.
        return toIntegerSet(getStringSet(key, toStringSet(defValue)));
    }
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
    public @Nullable Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return prefs.getStringSet(key, defValues);
    }
    public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }
    /**
     * SharedPreferenceで保存されている値を削除する
     * @param key 削除するkey値
     */
    public void remove(@NonNull String key) {
        prefs.edit().remove(key).apply();
    }
    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
    public void setDouble(String key, double value) {
        // String.valueOf keeps enough digits for Double.parseDouble in getDouble to read back the
        // same value.
        prefs.edit().putString(key, String.valueOf(value)).commit();
    }
    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
    public void setIntegerSet(String key, @NonNull Set<Integer> values) {
        setStringSet(key, toStringSet(values));
    }
    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }
    public void setString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
    public void setStringSet(String key, @Nullable Set<String> values) {
        prefs.edit().putStringSet(key, values).commit();
    }

    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
