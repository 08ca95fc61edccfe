// Stand-in for Firebase Analytics (a service that can't be had here): logged events are kept in
// loggedEvents instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    /** Each logged event: its name and its parameters. */
    public static final List<Map.Entry<String, Bundle>> loggedEvents = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new AbstractMap.SimpleImmutableEntry<>(name, new Bundle(params)));
    }
}
