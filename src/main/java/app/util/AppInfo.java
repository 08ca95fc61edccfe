/*
 * Reads the app's own package record from the PackageManager on every call, with nothing cached,
 * and hands back its version name, long version code or package name.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version and package, as the PackageManager has them.
 */
public final class AppInfo {
    private AppInfo() {
    }

    /**
     * Flags 0 ask for no extra sections; the checked NameNotFoundException is rethrown unchecked,
     * so the getters need no throws clause.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static long getVersionCode(Context context) {
        return packageInfo(context).getLongVersionCode();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
