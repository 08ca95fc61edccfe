/*
 * Wraps Firebase setup and event logging behind a lazily created singleton. init must run before
 * logEvent does anything. It stores the analytics instance, initializes the Firebase app, turns on
 * crash collection and starts an asynchronous messaging-token fetch. The token is only written to
 * the debug log. Until init has run, logEvent drops each event and logs an error.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.util.AppLog;

public class AnalyticsManager {
    private String logTag = AnalyticsManager.class.getSimpleName();

    private AnalyticsManager() {
    }

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialization makes that happen once.
     */
    private static class InstanceHolder {
        public static AnalyticsManager instance = new AnalyticsManager();
    }

    public static AnalyticsManager getInstance() {
        return InstanceHolder.instance;
    }

    private FirebaseAnalytics firebaseAnalytics = null;

    /**
     * 记录事件
     */
    public void logEvent(String event, Bundle bundle) {
        // Null until init runs, so events sent earlier are dropped rather than queued.
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(event, bundle);
        } else {
            Log.e(logTag, "firebaseAnalytics is null");
        }
    }

    public void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        FirebaseApp.initializeApp(context);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        this.fetchToken(context);
    }

    public void fetchToken(Context context) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    // A failed fetch is only logged; nothing retries it here.
                    AppLog.debug(logTag, "Fetching FCM registration token failed " + task.getException());
                    return;
                }
                String token = task.getResult();
                AppLog.debug(logTag, "messaging token: " + token);
            }
        });
    }
}
