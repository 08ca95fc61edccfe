/*
 * Stores one string under a key in a private shared-preferences file; apply() writes it to disk in
 * the background.
 */
package app.util;

import android.content.Context;

public final class PreferenceUtil {
    private PreferenceUtil() {
    }

    public static void putString(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
