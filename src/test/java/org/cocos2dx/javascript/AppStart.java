package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.facebook.GraphApiServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, for trying it by hand (the README's start command; its name keeps it out of the
 * normal test run): launches AppActivity under Robolectric, the host here, then plays the bridge
 * calls of the file named by -Dcalls, one "methodName argument" a line, as the game's script makes
 * them, and prints each return value and each script line that reaches the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void play() throws Exception {
        BillingClient.addProduct(new SkuDetails("{\"productId\":\"chaps_10001\",\"type\":\"inapp\",\"title\":\"Chips\","
                + "\"description\":\"10000 chips\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}"));
        List<String> engine = Cocos2dxJavascriptJavaBridge.evaluated;
        try (GraphApiServer graph = new GraphApiServer()) {
            graph.addRequest("1001", "2020-01-01T00:00:00+0000", "friend-7", "me");
            Robolectric.buildActivity(AppActivity.class).setup();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] call = line.split(" ", 2);
                System.out.println("> " + line);
                int seen = engine.size();
                Object returned = CocosAdapter.class.getMethod(call[0], String.class).invoke(null, call.length > 1 ? call[1] : "");
                System.out.println("  returns: " + returned);
                // Prints what reaches the engine until it has been quiet for half a second.
                for (int quiet = 0; quiet < 5; quiet++, Thread.sleep(100)) {
                    shadowOf(Looper.getMainLooper()).idle();
                    for (; seen < engine.size(); seen++, quiet = 0) {
                        System.out.println("  engine: " + engine.get(seen));
                    }
                }
            }
        }
    }
}
