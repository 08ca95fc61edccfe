/*
 * Checks BillingManager through the script bridge, and by reflection on its private statics,
 * covering product loading, buying, consuming and store updates. Before each launch the manager's
 * static cache, product map and callback are reset and three products are registered with
 * BillingClient, so every test starts from the same store contents. payGood yields a token only
 * after letNextPurchaseGoThrough.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.CocosAdapter;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BillingJobsTest extends AppHost {
    private final List<Object> answers = new ArrayList<>();
    /**
     * A Kotlin Function1 that stores each value the manager delivers, so tests can count and
     * compare answers; the Java lambda must return Unit.INSTANCE.
     */
    private final Function1<Object, Unit> recorder = answer -> {
        answers.add(answer);
        return Unit.INSTANCE;
    };

    /**
     * Writes a private static field of BillingManager; the name must match the field exactly, or
     * getDeclaredField throws NoSuchFieldException.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = BillingManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Purchase purchase(String token, int state) throws Exception {
        // The JSON carries only purchaseToken and purchaseState; the other Purchase fields are
        // absent.
        return new Purchase(new JSONObject().put("purchaseToken", token).put("purchaseState", state).toString());
    }

    @Override
    protected void beforeLaunch() throws Exception {
        setStatic("skuDetailsMap", new LinkedHashMap<>());
        // Both are static, so clearing them here keeps a purchase or listener left by an earlier
        // test out of this one.
        setStatic("purchasesCache", null);
        BillingManager.setPurchaseCallback(null);
        // not_asked_for is registered with the client, yet loadProduct answers the fallback for it
        // in the first test.
        for (String id : new String[]{"chaps_10001", "vip_40001", "not_asked_for"}) {
            BillingClient.addProduct(new SkuDetails(new JSONObject().put("productId", id).put("type", "inapp")
                    .put("title", id + " pack").put("description", "chips").put("price", "$0.99")
                    .put("price_amount_micros", 990000).put("price_currency_code", "USD").toString()));
        }
    }

    @Test
    public void startConnectsLoadsProductsAndOwnedPurchasesUntilFinish() throws Exception {
        assertTrue(BillingManager.getBillingClient().isReady());
        JSONObject product = new JSONObject(CocosAdapter.loadProduct("vip_40001"));
        assertEquals("vip_40001", product.getString("productId"));
        assertEquals("inapp", product.getString("type"));
        assertEquals("vip_40001 pack", product.getString("title"));
        assertEquals("chips", product.getString("description"));
        assertEquals("$0.99", product.getString("price"));
        assertEquals(990000, product.getLong("price_amount_micros"));
        assertEquals("USD", product.getString("price_currency_code"));
        // An id with no stored details answers SkuRetryFallback.instance's text instead of a
        // product object.
        assertEquals(SkuRetryFallback.instance.toString(), CocosAdapter.loadProduct("not_asked_for"));

        BillingClient.letNextPurchaseGoThrough();
        CocosAdapter.call("{\"Tag\":1,\"Func\":\"payGood\",\"Form\":\"chaps_10001\"}");
        String token = awaitReply(1, 1);
        // Destroying the activity runs BillingManager.instance.destroy() from onDestroy, which the
        // isReady check then sees as false.
        controller.pause().stop().destroy();
        assertFalse(BillingManager.getBillingClient().isReady());

        // A new start finds the purchase still owned, so it can be consumed.
        setStatic("purchasesCache", null);
        // A fresh activity's onCreate reconnects billing; with the cache cleared, a successful
        // toConsume of the old token shows that owned purchases were loaded again.
        Robolectric.buildActivity(AppActivity.class).setup();
        CocosAdapter.call("{\"Tag\":2,\"Func\":\"toConsume\",\"Form\":\"" + token + "\"}");
        awaitReply(1, 2);
    }

    @Test
    public void buyIsUnpaidUnlessLetThroughAndItsTokenConsumesOnce() throws Exception {
        CocosAdapter.call("{\"Tag\":3,\"Func\":\"toConsume\",\"Form\":\"nothing-bought\"}");
        awaitReply(0, 3);
        CocosAdapter.call("{\"Tag\":4,\"Func\":\"payGood\",\"Form\":\"chaps_10001\"}");
        // Without letNextPurchaseGoThrough the purchase is not paid, and the reply is the text
        // "null" with 0 as the first argument.
        assertEquals("null", awaitReply(0, 4));

        BillingClient.letNextPurchaseGoThrough();
        CocosAdapter.call("{\"Tag\":5,\"Func\":\"payGood\",\"Form\":\"chaps_10001\"}");
        String token = awaitReply(1, 5);
        assertTrue(token.length() > 10);
        CocosAdapter.call("{\"Tag\":6,\"Func\":\"toConsume\",\"Form\":\"" + token + "\"}");
        awaitReply(1, 6);

        // An id the store did not return, and a token the cache does not hold, answer nothing.
        CocosAdapter.call("{\"Tag\":7,\"Func\":\"payGood\",\"Form\":\"unknown_1\"}");
        CocosAdapter.call("{\"Tag\":8,\"Func\":\"toConsume\",\"Form\":\"not-a-token\"}");
        flushEngine();
        for (String line : Cocos2dxJavascriptJavaBridge.evaluated) {
            // Any evaluated line holding the quoted tag 7 or 8 between commas would count as an
            // answer to those calls.
            assertFalse(line, line.contains("\",\"7\",") || line.contains("\",\"8\","));
        }
    }

    @Test
    public void productDetailsKeepEarlierAnswersAndOnlyANullListEmptiesThem() throws Exception {
        Method onSkuDetailsResponse = BillingManager.class.getDeclaredMethod("onSkuDetailsResponse", BillingResult.class, List.class);
        onSkuDetailsResponse.setAccessible(true);
        // Trace: code 6 with a null list and code 0 with an empty list both leave chaps_10001 in
        // place; only code 0 with a null list empties the map, so loadProduct then answers the
        // fallback.
        onSkuDetailsResponse.invoke(null, new BillingResult(6, "error"), null);
        onSkuDetailsResponse.invoke(null, new BillingResult(0, ""), new ArrayList<SkuDetails>());
        assertTrue(CocosAdapter.loadProduct("chaps_10001").contains("chaps_10001"));
        onSkuDetailsResponse.invoke(null, new BillingResult(0, ""), null);
        assertEquals(SkuRetryFallback.instance.toString(), CocosAdapter.loadProduct("chaps_10001"));
    }

    @Test
    public void purchaseUpdatesAnswerByCode() throws Exception {
        Method onPurchasesUpdated = BillingManager.class.getDeclaredMethod("onPurchasesUpdated", BillingResult.class, List.class);
        onPurchasesUpdated.setAccessible(true);
        BillingManager.setPurchaseCallback(recorder);
        // Codes 1, 5 and 7 each deliver "null"; code 2 delivers nothing and keeps the callback, so
        // the list holds three entries before the OK update.
        for (int code : new int[]{1, 5, 7}) {
            onPurchasesUpdated.invoke(null, new BillingResult(code, ""), null);
        }
        onPurchasesUpdated.invoke(null, new BillingResult(2, ""), null);
        assertEquals(Arrays.asList("null", "null", "null"), answers);
        assertNotNull(BillingManager.getPurchaseCallback());
        // Code 0 delivers a fourth answer and clears the callback afterward.
        onPurchasesUpdated.invoke(null, new BillingResult(0, ""), null);
        assertEquals(4, answers.size());
        assertNull(BillingManager.getPurchaseCallback());
    }

    @Test
    public void onlyTheFirstPurchasedTokenIsDeliveredAndUnmatchedConsumesAnswerNothing() throws Exception {
        BillingManager.setPurchaseCallback(recorder);
        BillingManager.handlePurchases(BillingManager.instance, Arrays.asList(purchase("pending-token", Purchase.PurchaseState.PENDING),
                purchase("first-token", Purchase.PurchaseState.PURCHASED), purchase("second-token", Purchase.PurchaseState.PURCHASED)));
        // The pending purchase is skipped and only the first PURCHASED token reaches the callback;
        // the callback is then cleared, so second-token goes nowhere.
        assertEquals(Arrays.asList("first-token"), answers);
        assertNull(BillingManager.getPurchaseCallback());

        BillingManager.instance.consumePurchase("pending-token", recorder);
        BillingManager.instance.consumePurchase("no-such-token", recorder);
        // Neither the pending token nor the unknown one calls the recorder, so the count stays at
        // one.
        assertEquals(1, answers.size());
    }
}
