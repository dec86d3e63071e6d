/*
 * Stores and reads string values in the private "app_settings" preferences through one shared
 * instance; a null context makes set do nothing and get return "", and get also returns "" for a
 * key never stored.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored texts (e.g. each live column's data version). */
public final class SharedPreferenceManager {
    public static final SharedPreferenceManager INSTANCE = new SharedPreferenceManager();

    private SharedPreferenceManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public void set(Context context, String key, String value) {
        if (context != null) prefs(context).edit().putString(key, value).apply();
    }

    /** "" when nothing is stored. */
    public String get(Context context, String key) {
        return context == null ? "" : prefs(context).getString(key, "");
    }
}
