// Stand-in for Firebase (a service that can't be had here): there is nothing to set up.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
