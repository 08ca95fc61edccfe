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

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static String getOsLang(Context context) {
        return locale(context).getLanguage();
    }

    /**
     * The SIM's country, else the network's, else the locale's, as an upper-case ISO code.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = manager.getSimCountryIso();
        if (code.isEmpty()) {
            code = manager.getNetworkCountryIso();
        }
        if (code.isEmpty()) {
            code = locale(context).getCountry();
        }
        return code.toUpperCase(Locale.ROOT);
    }
}
