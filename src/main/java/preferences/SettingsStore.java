/*
 * Thin wrapper over the default SharedPreferences, fetched once in the constructor; reads return
 * the given default when a key is unset.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences.
 */
public class SettingsStore {

    private final SharedPreferences prefs;

    public SettingsStore(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply saves to disk in the background, but a read made right after already sees the new
        // value.
        prefs.edit().putString(key, value).apply();
    }
}
