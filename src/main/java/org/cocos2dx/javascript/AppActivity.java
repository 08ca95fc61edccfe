/*
 * Hosts the game engine and, once it is created, starts the Facebook, billing, analytics and
 * install-tracking managers. Later it forwards activity results to the Facebook and avatar flows
 * and shuts billing down on destroy. The static myApp holds the latest instance so JavaToCreator
 * can reach the engine's thread from anywhere.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import app.analytics.AnalyticsManager;
import app.avatar.AvatarUploader;
import app.billing.BillingManager;
import app.facebook.FacebookManager;
import app.tracking.AnalyticsTracker;
import app.util.AppLog;

import java.lang.ref.WeakReference;

import kotlin.Unit;

/**
 * The game's activity: the engine runs in it, and it starts the managers the script calls through
 * CocosAdapter.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    /**
     * Set in onCreate and never cleared; JavaToCreator dereferences it, so it must not run before
     * the first onCreate.
     */
    public static AppActivity myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = this;
        // A weak reference lets the activity be collected even though the manager singleton
        // outlives it.
        FacebookManager.INSTANCE.setActivityRef(new WeakReference<>(this));
        FacebookManager.INSTANCE.initFacebook(getApplication());
        BillingManager.instance.startConnection(this);
        AnalyticsManager.getInstance().init(this);
        // The Java lambda returns Unit.INSTANCE because the parameter is a Kotlin function type.
        AnalyticsTracker.INSTANCE.initSdk(this, source -> {
            AppLog.info(TAG, "media source: " + source);
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookManager.INSTANCE.dispatchActivityResult(requestCode, resultCode, data);
        AvatarUploader.INSTANCE.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BillingManager.instance.destroy();
    }

    /**
     * Has the engine evaluate a line of script on its own thread.
     */
    public static void JavaToCreator(final String js) {
        myApp.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(js));
    }
}
