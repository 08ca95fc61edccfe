/*
 * Tests the bridge calls that open screens and the preference helper: openWebView starting
 * PayActivity and the SSL-error dialog of its web view, openURL and goGpShop sending ACTION_VIEW
 * intents, and SharedManager keeping values in the default SharedPreferences. Each test runs after
 * AppHost has launched AppActivity with the AppsFlyer stub's loggedEvents emptied, so
 * lastEventName gives the event that the last call logged. Robolectric only records started
 * activities, so PayActivity is built by hand from the recorded intent.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreenJobsTest extends AppHost {
    /**
     * Throws IndexOutOfBoundsException when no event has been logged since launch.
     */
    private static String lastEventName() {
        return AppsFlyerLib.loggedEvents.get(AppsFlyerLib.loggedEvents.size() - 1).getKey();
    }

    @Test
    public void webViewLoadsTheUrlAndAsksBeforeAnSslError() {
        assertEquals("ok", CocosAdapter.openWebView("https://pay.localhost/checkout"));
        assertEquals("startWebView", lastEventName());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        // Building from the recorded intent is what hands PayActivity the URL that it loads.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        WebView webView = pay.findViewById(com.goldfrenzy.slots.R.id.webview);
        assertEquals("https://pay.localhost/checkout", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertFalse(pay.isFinishing());

        List<String> answers = new ArrayList<>();
        // Records which of proceed or cancel the web view client calls, so the test can check the
        // answer each button gives.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        SslCertificate certificate = new SslCertificate("pay.localhost", "issuer", "20200101000000Z", "20210101000000Z");
        // The same expired-certificate error is raised once for each button; the test expects
        // cancel from both and webviewOpenFail as the last logged event.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
                    new SslError(SslError.SSL_EXPIRED, certificate, "https://pay.localhost/checkout"));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("SSL Certificate Error", shadowOf(dialog).getTitle().toString());
            assertEquals("The certificate has expired. The page can't be opened safely.", shadowOf(dialog).getMessage().toString());
            dialog.getButton(button).performClick();
            // Runs anything the click posted to the main thread before the next error or
            // assertion.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("cancel", "cancel"), answers);
        assertEquals("webviewOpenFail", lastEventName());

        // A link followed inside the page is loaded by the same web view.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://pay.localhost/done");
        assertEquals("https://pay.localhost/done", shadowOf(webView).getLastLoadedUrl());
        // A PayActivity started with an intent that carries no URL finishes at once.
        assertTrue(Robolectric.buildActivity(PayActivity.class, new Intent(app, PayActivity.class)).setup().get().isFinishing());
    }

    @Test
    public void urlsOpenAsViewIntents() {
        assertEquals("ok", CocosAdapter.openURL("https://slots.localhost/news"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://slots.localhost/news"), view.getData());
        assertEquals("startUrl", lastEventName());

        // goGpShop answers with an empty string rather than "ok", and this test checks no logged
        // event for it.
        assertEquals("", CocosAdapter.goGpShop("market://details?id=com.goldfrenzy.slots"));
        view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=com.goldfrenzy.slots"), view.getData());

        // From here Robolectric throws ActivityNotFoundException when no activity resolves an
        // intent, and openURL turns that into "no" and logs openURL.
        shadowOf(app.getApplication()).checkActivities(true);
        assertEquals("no", CocosAdapter.openURL("nothing-opens-this://x"));
        assertEquals("openURL", lastEventName());
    }

    @Test
    public void sharedManagerKeepsValuesInTheDefaultPreferences() {
        SharedManager prefs = new SharedManager(app);
        // Keys never set read as an empty string, 0 and true.
        assertEquals("", prefs.getStr("name"));
        assertEquals(0, prefs.getInt("coins"));
        assertTrue(prefs.getBool("sound"));
        prefs.setStr("name", "lucky");
        prefs.setInt("coins", 500);
        prefs.setBool("sound", false);
        assertEquals("lucky", prefs.getStr("name"));
        assertEquals(500, prefs.getInt("coins"));
        assertFalse(prefs.getBool("sound"));
        // Reading through the default preferences shows that SharedManager writes there.
        assertEquals("lucky", PreferenceManager.getDefaultSharedPreferences(app).getString("name", null));
    }
}
