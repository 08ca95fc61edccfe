// Stand-in for the AppsFlyer SDK (an ad attribution service, not rebuilt). start answers the request
// listener, then gives the conversion listener the install's conversion data: an organic install
// (no media_source) unless a run or test sets other data. Logged events are kept in loggedEvents.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    /** The install's conversion data that start hands on. */
    public static volatile Map<String, Object> conversionData = Collections.singletonMap("af_status", "Organic");
    /** Each logged event: its name and its values. */
    public static final List<Map.Entry<String, Map<String, Object>>> loggedEvents = new CopyOnWriteArrayList<>();
    private AppsFlyerConversionListener conversionListener;
    private String customerUserId;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean enabled) {
    }

    public void setMinTimeBetweenSessions(int seconds) {
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        customerUserId = id;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        listener.onSuccess();
        AppsFlyerConversionListener current = conversionListener;
        if (current != null) {
            current.onConversionDataSuccess(new LinkedHashMap<>(conversionData));
        }
    }

    public void unregisterConversionListener() {
        conversionListener = null;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, new LinkedHashMap<>(eventValues)));
    }
}
