/*
 * Wraps the AppsFlyer SDK in a process-wide singleton that starts attribution, reports events and
 * remembers the install's media source. initSdk must run first: it configures the shared
 * AppsFlyerLib instance, registers a ConversionListener and starts the SDK. That listener later
 * stores the media source in the static field that getMediaSource reads, and passes it to the
 * caller's callback. trackEvent turns a pipe-separated string into an event name plus key/value
 * pairs and sends the same event to both AppsFlyer and AnalyticsManager.
 */
package app.tracking;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import app.analytics.AnalyticsManager;
import app.util.AppLog;
import app.util.DeviceInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AnalyticsTracker {
    private static final String tag = "a";
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    /**
     * Null until a conversion callback reports a media_source entry; static, so it is shared by
     * every caller.
     */
    private static String mediaSource;
    /**
     * Last etag handed out; it is read and changed only under the AnalyticsTracker class lock in
     * trackEvent.
     */
    private static int eventCounter = 0;

    public static final String getTag() {
        return tag;
    }

    private AnalyticsTracker() {
    }

    public final String getMediaSource() {
        return mediaSource;
    }

    public final void initSdk(Context context, Function1<? super String, Unit> callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(callback, "callback");

        // SDK debug logging follows the app's debuggable flag, so it is switched on only for
        // debuggable builds.
        boolean debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AppsFlyerLib tracker = AppsFlyerLib.getInstance();
        tracker.setDebugLog(debug);
        tracker.setMinTimeBetweenSessions(0);

        String deviceId = DeviceInfo.getDeviceId(context);
        // The device id becomes the SDK customer id before init and start; setUserId can later
        // replace it with any non-empty value.
        tracker.setCustomerIdAndLogSession(deviceId, context);
        AppLog.info(tag, "deviceId: " + deviceId);

        // init comes before start so the conversion listener is registered before the SDK sends
        // its launch request; the caller's callback is reached only through that listener.
        tracker.init("YOUR_APPSFLYER_DEV_KEY", new ConversionListener(callback, tracker), context);
        tracker.start(context, "YOUR_APPSFLYER_DEV_KEY", new RequestListener());
    }

    public final boolean setUserId(String userID) {
        Intrinsics.checkNotNullParameter(userID, "userID");
        if (userID.length() == 0) {
            return false;
        }
        AppsFlyerLib.getInstance().setCustomerUserId(userID);
        return true;
    }

    public final void setMediaSource(String source) {
        mediaSource = source;
    }

    /**
     * Returns false only for an empty string, before any etag is used; every other input returns
     * true, whether or not its pairs parsed.
     */
    public final boolean trackEvent(Context context, String trackStr) {
        Intrinsics.checkNotNullParameter(trackStr, "trackStr");
        Map<String, Object> eventParams = new LinkedHashMap<>();
        Bundle params = new Bundle();
        if (trackStr.length() == 0) {
            return false;
        }

        int etag;
        // The UI thread and the script's thread both track events, so each takes its own etag.
        synchronized (AnalyticsTracker.class) {
            eventCounter++;
            // Wraps before overflow: at 2147483646 the increment gives 2147483647, which exceeds
            // the limit and resets the counter to 1, so etags stay within 1 to 2147483646.
            if (eventCounter > 2147483646) {
                eventCounter = 1;
            }
            etag = eventCounter;
        }

        // The etag pair is appended before splitting, so "purchase|price|9" with etag 5 becomes
        // [purchase, price, 9, etag, 5]; element 0 is the event name and the rest are read as key,
        // value pairs.
        List<String> events = StringsKt.split((trackStr + "|etag|" + etag), new String[]{"|"}, false, 0);
        if (events.size() == 1) {
            AppLog.info(tag, "track key");
        } else if (events.size() > 1) {
            try {
                int index = 1;
                // Each pass consumes two elements. For "a|b", which gives [a, b, etag, 5], the
                // pair b=etag is stored, then reading a value past the end throws. The catch logs
                // it, and the event is still sent with the pairs gathered so far.
                while (index < events.size()) {
                    String key = events.get(index++);
                    Object value = events.get(index++);
                    eventParams.put(key, value);
                    if (value instanceof String) {
                        params.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        params.putInt(key, ((Number) value).intValue());
                    } else if (value instanceof Boolean) {
                        params.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Long) {
                        params.putLong(key, ((Number) value).longValue());
                    } else if (value instanceof Double) {
                        params.putDouble(key, ((Number) value).doubleValue());
                    } else if (value instanceof Float) {
                        params.putFloat(key, ((Number) value).floatValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppLog.warn(tag, "track trackStr format error");
            return true;
        }

        // Both back ends get the same event name; AppsFlyer takes the map and AnalyticsManager
        // takes the Bundle built alongside it.
        AppsFlyerLib.getInstance().logEvent(context, events.get(0), eventParams);
        AnalyticsManager.getInstance().logEvent(events.get(0), params);
        return true;
    }

    /**
     * Delivers the attribution result to the initSdk callback and then unregisters itself, so only
     * the first success or failure is handled.
     */
    public static final class ConversionListener implements AppsFlyerConversionListener {
        final Function1<String, Unit> callback;
        final AppsFlyerLib appsFlyer;

        ConversionListener(Function1<? super String, Unit> callback, AppsFlyerLib appsFlyer) {
            this.callback = (Function1<String, Unit>) callback;
            this.appsFlyer = appsFlyer;
        }

        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            Iterable<Map.Entry<String, Object>> iterable = conversionData == null ? null : conversionData.entrySet();
            Unit unit = null;
            boolean hasMediaSource = false;
            if (iterable != null) {
                for (Map.Entry<String, Object> o : iterable) {
                    AppLog.error(tag, "onConversionDataSuccess : [" + o.getKey() + "=" + o.getValue() + "]");
                    if (Intrinsics.areEqual(o.getKey(), "media_source")) {
                        hasMediaSource = true;
                        AnalyticsTracker.INSTANCE.setMediaSource(o.getValue().toString());
                        callback.invoke(o.getValue().toString());
                    }
                }
                unit = Unit.INSTANCE;
            }
            if (unit == null) {
                AppLog.warn(tag, "onConversionDataSuccess conversionData is null");
            }

            // The callback receives "organic" when the data is null or has no media_source key;
            // because map keys are unique, a success calls it exactly once.
            if (!hasMediaSource) {
                callback.invoke("organic");
            }

            appsFlyer.unregisterConversionListener();
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
            AppLog.error(tag, "onConversionDataFail : " + errorMessage);
            // On failure the callback is never invoked and mediaSource keeps its previous value.
            appsFlyer.unregisterConversionListener();
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> conversionData) {
            AppLog.error(tag, "onAppOpenAttribution : " + (conversionData == null ? null : conversionData.entrySet()));
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            AppLog.error(tag, "onAttributionFailure : " + errorMessage);
        }
    }

    public static final class RequestListener implements AppsFlyerRequestListener {
        RequestListener() {
        }

        @Override
        public void onSuccess() {
            AppLog.error(tag, "Launch sent successfully, got 200 response code from server");
        }

        @Override
        public void onError(int i, String s) {
            Intrinsics.checkNotNullParameter(s, "s");
            AppLog.error(tag, "Launch failed to be sent: Error code: " + i + " Error description: " + s);
        }
    }
}
