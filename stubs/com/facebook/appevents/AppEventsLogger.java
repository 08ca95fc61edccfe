// Stand-in for the Facebook SDK's app events (a service, not rebuilt): it sends nothing.
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
