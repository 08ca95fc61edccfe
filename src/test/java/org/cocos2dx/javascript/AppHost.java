package org.cocos2dx.javascript;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.tracking.AnalyticsTracker;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches AppActivity as the host does, on emptied stand-ins, and reads the script lines that
 * reach the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected ActivityController<AppActivity> controller;
    protected AppActivity app;
    protected HttpServer server;

    @Before
    public void launch() throws Exception {
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        BillingClient.clearStore();
        AccessToken.setCurrentAccessToken(null);
        AppsFlyerLib.conversionData = Collections.singletonMap("af_status", "Organic");
        AppsFlyerLib.loggedEvents.clear();
        FirebaseAnalytics.loggedEvents.clear();
        AnalyticsTracker.INSTANCE.setMediaSource(null);
        beforeLaunch();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        app = controller.get();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Gives the stand-ins what the host holds before the app starts. */
    protected void beforeLaunch() throws Exception {
    }

    /** Starts a local HTTP server on a free port and returns its base URL. */
    protected String serve(HttpHandler handler) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    protected static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Waits until the GL thread has run everything handed to it so far. */
    protected static void flushEngine() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AppActivity.myApp.runOnGLThread(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    /** Waits up to 10 s for a line that starts with prefix and returns it. */
    protected static String awaitLine(String prefix) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : Cocos2dxJavascriptJavaBridge.evaluated) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        }
        fail("the engine got no " + prefix + " but " + Cocos2dxJavascriptJavaBridge.evaluated);
        return null;
    }

    protected static String replyPrefix(int code, int tag) {
        return "cc.native.native_java_javascript(\"" + code + "\",\"" + tag + "\",";
    }

    /** Waits for the reply (code, tag) and returns its data. */
    protected static String awaitReply(int code, int tag) throws Exception {
        String line = awaitLine(replyPrefix(code, tag));
        return new JSONArray("[" + line.substring(replyPrefix(code, tag).length(), line.length() - 2) + "]").getString(0);
    }
}
