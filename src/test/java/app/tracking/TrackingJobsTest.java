/*
 * Checks how CocosAdapter feeds AppsFlyer and Firebase events, the customer id, the install media
 * source and device details. It reads back what was recorded through AppsFlyerLib.loggedEvents,
 * FirebaseAnalytics.loggedEvents and Robolectric shadows. Pipe-separated forms become an event
 * name followed by key-value pairs, and each event also gets an etag that counts up by one.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.CocosAdapter;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TrackingJobsTest extends AppHost {
    private static Map.Entry<String, Map<String, Object>> lastAppsFlyerEvent() {
        // Throws IndexOutOfBoundsException when nothing has been logged, since size() - 1 is then
        // -1.
        return AppsFlyerLib.loggedEvents.get(AppsFlyerLib.loggedEvents.size() - 1);
    }

    @Test
    public void eventsGoToBothTrackersWithTheirParamsAndACountingEtag() throws Exception {
        CocosAdapter.call("{\"Tag\":1,\"Func\":\"event\",\"Form\":\"login|method|email\"}");
        assertEquals("", awaitReply(1, 1));
        Map<String, Object> values = lastAppsFlyerEvent().getValue();
        assertEquals("login", lastAppsFlyerEvent().getKey());
        assertEquals("email", values.get("method"));
        Map.Entry<String, Bundle> firebase = FirebaseAnalytics.loggedEvents.get(FirebaseAnalytics.loggedEvents.size() - 1);
        assertEquals("login", firebase.getKey());
        assertEquals("email", firebase.getValue().getString("method"));
        assertEquals(values.get("etag"), firebase.getValue().getString("etag"));
        // Trace: if login got etag 5, the next event, open, must carry exactly {etag=6}.
        int etag = Integer.parseInt((String) values.get("etag"));

        // track returns its status directly as ok` or no` rather than as a tagged reply.
        assertEquals("ok`", CocosAdapter.track("open"));
        assertEquals(Collections.singletonMap("etag", String.valueOf(etag + 1)), lastAppsFlyerEvent().getValue());
        // An odd part count keeps the pairs made before the short one and still logs the event.
        assertEquals("ok`", CocosAdapter.track("shop|item"));
        assertEquals("shop", lastAppsFlyerEvent().getKey());
        // shop|item yields exactly one entry, item mapped to the text etag, and no separate
        // counter value.
        assertEquals(Collections.singletonMap("item", "etag"), lastAppsFlyerEvent().getValue());
        int logged = AppsFlyerLib.loggedEvents.size();
        assertEquals("no`", CocosAdapter.track(""));
        // An empty form answers no` and logs no event, so the count is unchanged.
        assertEquals(logged, AppsFlyerLib.loggedEvents.size());
    }

    @Test
    public void customerIdIsSetOnAppsFlyerUnlessEmpty() {
        assertEquals("ok", CocosAdapter.setCustomerUserId("player-42"));
        assertEquals("player-42", AppsFlyerLib.getInstance().getCustomerUserId());
        assertEquals("no", CocosAdapter.setCustomerUserId(""));
        // An empty id answers no and leaves the previous id in place.
        assertEquals("player-42", AppsFlyerLib.getInstance().getCustomerUserId());
    }

    @Test
    public void mediaSourceIsOrganicUntilTheInstallDataNamesOne() throws Exception {
        CocosAdapter.call("{\"Tag\":2,\"Func\":\"media_source\"}");
        assertEquals("organic", awaitReply(1, 2));
        // Before any install data the tagged reply is organic, while the direct media_source call
        // returns "", so the two paths differ until data arrives.
        assertEquals("", CocosAdapter.media_source("x"));

        AppsFlyerLib.conversionData = Collections.singletonMap("media_source", "facebook_ads");
        // Setting up a fresh activity reruns onCreate, which calls initSdk again so the new
        // conversion data is picked up.
        Robolectric.buildActivity(AppActivity.class).setup();
        CocosAdapter.call("{\"Tag\":3,\"Func\":\"media_source\"}");
        assertEquals("facebook_ads", awaitReply(1, 3));
        assertEquals("facebook_ads", CocosAdapter.media_source("x"));
    }

    @Test
    public void conversionListenerAnswersOrganicForNullData() {
        List<String> sources = new ArrayList<>();
        new AnalyticsTracker.ConversionListener(source -> {
            sources.add(source);
            return Unit.INSTANCE;
        }, AppsFlyerLib.getInstance()).onConversionDataSuccess(null);
        assertEquals(Collections.singletonList("organic"), sources);
        // Organic is only handed to the callback; the shared tracker's stored media source stays
        // null.
        assertNull(AnalyticsTracker.INSTANCE.getMediaSource());
    }

    @Test
    public void deviceInfoNewAccountAndClipboard() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        JSONObject device = new JSONObject(CocosAdapter.initDevice("x"));
        assertEquals("a1b2c3d4", device.getString("deviceCode"));
        assertEquals("1.0", device.getString("versionName"));
        assertEquals(1, device.getInt("versionCode"));
        assertEquals("Android", device.getString("osType"));
        assertEquals(Build.VERSION.RELEASE, device.getString("osVersion"));
        assertEquals("en", device.getString("osLang"));
        assertEquals("com.goldfrenzy.slots", device.getString("pkgName"));

        // US comes from the SIM, network or locale fallback in DeviceInfo.getCountryCode; once the
        // SIM reports br it wins and is upper-cased to BR.
        assertEquals("US", CocosAdapter.getCountryZipCode("x"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("br");
        assertEquals("BR", CocosAdapter.getCountryZipCode("x"));

        CocosAdapter.APP_IS_FIRST = true;
        // True on the first read after APP_IS_FIRST is set, and false on the next.
        assertTrue(CocosAdapter.isVersionNewAccount("x"));
        assertFalse(CocosAdapter.isVersionNewAccount("x"));

        CocosAdapter.copy("invite-code-123");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text becomes the first item of the primary clip.
        assertEquals("invite-code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
