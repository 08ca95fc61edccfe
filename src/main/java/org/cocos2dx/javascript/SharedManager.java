package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Wraps the default SharedPreferences for string, int and boolean values. Each setter commits
 * synchronously. sp and spe are static, so each new instance replaces them for every instance.
 */
public class SharedManager {
    private static SharedPreferences sp;
    private static SharedPreferences.Editor spe;

    public SharedManager(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        spe = sp.edit();
    }

    public void setStr(String key, String value) {
        spe.putString(key, value);
        spe.commit();
    }

    public void setInt(String key, int value) {
        spe.putInt(key, value);
        spe.commit();
    }

    public void setBool(String key, boolean value) {
        spe.putBoolean(key, value);
        spe.commit();
    }

    /**
     * A missing key reads as 0 here, as true in getBool and as an empty string in getStr.
     */
    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public boolean getBool(String key) {
        return sp.getBoolean(key, true);
    }

    public String getStr(String key) {
        return sp.getString(key, "");
    }
}
