package app.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * What the game and the trackers are told about the device.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsLang(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * The SIM's country, else the network's, else the locale's, as an upper-case ISO code.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = manager == null ? "" : manager.getSimCountryIso();
        if ((code == null || code.isEmpty()) && manager != null) {
            code = manager.getNetworkCountryIso();
        }
        if (code == null || code.isEmpty()) {
            code = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        return code.toUpperCase(Locale.ROOT);
    }
}
