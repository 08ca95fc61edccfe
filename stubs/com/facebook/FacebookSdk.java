// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): with no service behind it, there
// is nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }

    /** The SDK's switch that the app turns on at start (its obfuscated name, as called). */
    public static void U(boolean enabled) {
    }
}
