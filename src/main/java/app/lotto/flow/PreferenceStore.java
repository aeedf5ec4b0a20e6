/*
 * Opens the app's private "Storage_App" shared preferences and keeps one editor on them, plus a
 * key field that callers set.
 */
package app.lotto.flow;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public String key;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(
                "Storage_App", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
}
