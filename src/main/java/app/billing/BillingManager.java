/*
 * Drives Play Billing for a fixed list of in-app products, using static state shared with small
 * listener classes in this package. startConnection must come first: it builds the client and
 * connects, and after a successful setup the connection listener loads product details into
 * skuDetailsMap and queries owned purchases. launchPurchaseFlow stores one pending string
 * callback. Purchase updates and query results go through processPurchases, which caches the list,
 * hands a purchased token (or the string "null") to that callback and clears it. consumePurchase
 * then consumes a cached token and reports to its own boolean callback.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.util.AppLog;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingManager {

    /**
     * Created eagerly and declared before TAG, which reads it; if the order were swapped, TAG's
     * initializer would see a null instance and class initialization would fail.
     */
    public static final BillingManager instance = new BillingManager();

    private static final String TAG = instance.getClass().getSimpleName();
    /**
     * Held weakly; launchPurchaseFlow fails its non-null check if the activity has been collected
     * by then.
     */
    private static WeakReference<Activity> activityRef;
    private static BillingClient billingClient;
    /**
     * Single pending purchase callback. processPurchases and CallbackClearer reset it to null
     * after delivering. The failure cases in onPurchasesUpdated invoke it without resetting it.
     */
    private static Function1<? super String, Unit> purchaseCallback;
    /**
     * Keyed by product id and filled by onSkuDetailsResponse. A null detail list replaces the
     * whole map; otherwise entries are only added or overwritten.
     */
    private static Map<String, SkuDetails> skuDetailsMap = new LinkedHashMap<>();
    /**
     * Last non-empty purchase list seen. consumePurchase searches it for tokens, and onConsumed
     * counts acknowledgement states in it.
     */
    private static List<? extends Purchase> purchasesCache;

    /**
     * Product ids queried as in-app SKUs; the size of this list is the count onSkuDetailsResponse
     * expects to get back.
     */
    private static final List<String> productIds = CollectionsKt.listOf(
            "chaps_10001",
            "chaps_10002",
            "chaps_10003",
            "chaps_10004",
            "chaps_10005",
            "chaps_10006",
            "diamond_20001",
            "diamond_20002",
            "diamond_20003",
            "diamond_20004",
            "diamond_20005",
            "diamond_20006",
            "gift_30001",
            "gift_30002",
            "vip_40001",
            "vip_40002",
            "vip_40003"
    );

    private BillingManager() {
    }

    // Static accessors used by the listeners and callbacks of this package
    public static final BillingClient getBillingClient() {
        return billingClient;
    }

    public static final Function1 getPurchaseCallback() {
        return purchaseCallback;
    }

    public static final String getLogTag() {
        return TAG;
    }

    /**
     * Package-level entry points that let the listener classes reach the private query and
     * processing methods through the shared instance.
     */
    public static final void handlePurchases(BillingManager manager, List list) {
        manager.processPurchases(list);
    }

    public static final void queryPurchases(BillingManager manager) {
        manager.queryPurchasesInApp();
    }

    public static final void querySkuDetails(BillingManager manager) {
        manager.querySkuDetailsAsync();
    }


    /**
     * On OK it starts the product-details query and the owned-purchases query together; both are
     * asynchronous, and each result is handled by its own listener.
     */
    private static final BillingClientStateListener billingListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                AppLog.info(TAG, "onBillingSetupFinished: BillingResponseCode.OK");
                BillingManager.querySkuDetails(BillingManager.instance);
                BillingManager.queryPurchases(BillingManager.instance);
            } else {
                AppLog.error(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            AppLog.debug(TAG, "onBillingServiceDisconnected");
            BillingClient client = BillingManager.getBillingClient();
            if (client != null) {
                // Reconnects with this same listener, so a successful reconnect reruns both
                // queries.
                client.startConnection(this);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                throw null;
            }
        }
    };

    private static final SkuDetailsResponseListener skuDetailsListener = (billingResult, skuDetails) -> onSkuDetailsResponse(billingResult, skuDetails);


    private static void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        // The cases only pick a log level; only 0 touches the map, and any code not listed is
        // ignored.
        switch (responseCode) {
            case -2:
            case 1:
            case 7:
            case 8: {
                AppLog.debug(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            }
            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                AppLog.error(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            }
            case 0: {
                AppLog.info(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);

                int expectedSkuDetailsCount = BillingManager.productIds.size();
                // A null list on success replaces the map with an empty one, so launchPurchaseFlow
                // refuses every product until a later query fills it again.
                if (skuDetails == null) {
                    BillingManager.skuDetailsMap = new LinkedHashMap<>();
                    AppLog.error(TAG, "onSkuDetailsResponse: Expected " + expectedSkuDetailsCount + ", Found null SkuDetails. " + "Check to see if the SKUs you requested are correctly published in the "
                            + "Google Play Console.");
                } else {
                    StringBuilder sb = new StringBuilder("[");
                    for (SkuDetails skuDetail : skuDetails) {
                        // put overwrites an earlier entry for the same SKU, so repeated queries
                        // never hold more entries than there are distinct ids returned.
                        BillingManager.skuDetailsMap.put(skuDetail.getSku(), skuDetail);
                        sb.append(skuDetail.getSku() + ",");
                    }
                    sb.append("]");
                    AppLog.debug(TAG, "onSkuDetailsResponse: " + sb);
                    // Counts the whole map, including entries kept from earlier responses. For
                    // example, 15 of the 17 ids returned gives an error log, but purchases of
                    // those 15 still work.
                    int skuDetailsCount = BillingManager.skuDetailsMap.size();
                    if (skuDetailsCount == expectedSkuDetailsCount) {
                        AppLog.info(TAG, "onSkuDetailsResponse: Found " + skuDetailsCount + " SkuDetails");
                    } else {
                        AppLog.error(TAG, "onSkuDetailsResponse: Expected " + expectedSkuDetailsCount + ", Found " + skuDetailsCount + " SkuDetails. " + "Check to see if the SKUs you requested are correctly published in the "
                                + "Google Play Console.");
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private static final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases);

    private static void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        AppLog.debug(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);

        // Only these four codes are handled; any other code is just logged above, and the pending
        // callback stays untouched.
        switch (responseCode) {

            case 5: {
                AppLog.error(TAG, "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");

                // The three failure cases report "null" but leave the callback set, so it stays
                // until another path clears or replaces it.
                Function1<? super String, Unit> callback = BillingManager.purchaseCallback;
                if (callback == null) break;

                callback.invoke("null");
                break;
            }
            case 7: {
                AppLog.info(TAG, "onPurchasesUpdated: The user already owns this item");

                Function1<? super String, Unit> callback = BillingManager.purchaseCallback;
                if (callback == null) break;


                callback.invoke("null");
                break;
            }
            case 1: {
                AppLog.info(TAG, "onPurchasesUpdated: User canceled the purchase");

                Function1<? super String, Unit> callback = BillingManager.purchaseCallback;
                if (callback == null) break;

                callback.invoke("null");
                break;
            }
            case 0: {
                if (purchases == null) {
                    AppLog.debug(TAG, "onPurchasesUpdated: null purchase list");
                }

                // A null list is passed on as well; processPurchases treats it like an empty one.
                BillingManager.instance.processPurchases(purchases);
                break;
            }
        }
    }

    private final void processPurchases(List<? extends Purchase> purchasesList) {
        int purchasesResult = purchasesList == null ? 0 : purchasesList.size();

        // Empty or null input keeps the previous cache, reports "null" to any pending callback and
        // clears it. This means the owned-purchases query at setup ends a flow that is waiting, if
        // it finds nothing.
        if (purchasesResult == 0) {
            List<? extends Purchase> cached = BillingManager.purchasesCache;
            AppLog.debug(TAG, "processPurchases: " + (cached == null ? null : Integer.valueOf(cached.size())) + " purchase(s)");

            Function1<? super String, Unit> callback = BillingManager.purchaseCallback;
            if (callback != null) {
                callback.invoke("null");
            }

            BillingManager.purchaseCallback = null;
            return;
        }

        // Replaced only by non-empty lists, so consumePurchase can still find tokens after a later
        // empty result.
        BillingManager.purchasesCache = purchasesList;

        StringBuilder tokens = new StringBuilder("processPurchases:[");
        if (purchasesList != null) {
            for (Purchase purchase : purchasesList) {
                // Only PURCHASED entries are logged and delivered; other states stay in the cache
                // but never reach a callback.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    tokens.append(purchase.getPurchaseToken()).append(",");
                }
            }
        }
        tokens.append("]");

        AppLog.debug(TAG, tokens.toString());


        Unit nonNullValue = null;
        if (purchasesList != null) {
            for (Purchase purchase : purchasesList) {
                // The callback is cleared after the first purchased token is delivered. With two
                // purchased entries, the first token goes to the callback and the second only logs
                // "callback is null".
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Unit resultObject = null;
                    Function1<? super String, Unit> callback = BillingManager.purchaseCallback;
                    if (callback != null) {
                        String token = purchase.getPurchaseToken();
                        callback.invoke(token);
                        resultObject = Unit.INSTANCE;
                    }

                    if (resultObject == null) {
                        AppLog.error(TAG, "processPurchases: callback is null");
                    }

                    BillingManager.purchaseCallback = null;
                }
            }
            nonNullValue = Unit.INSTANCE;
        }

        if (nonNullValue == null) {
            CallbackClearer local = CallbackClearer.instance;
        }
    }

    /**
     * Completion handler for consumeAsync. It reports true whatever code billingResult carries,
     * then tallies acknowledgement states in the cache. The cache is non-null here because
     * consumePurchase only consumes tokens it found there, and the cache is only ever replaced by
     * non-empty lists.
     */
    private static final void onConsumed(Purchase purchase, Function1 invoke, BillingResult billingResult, String pToken) {
        AppLog.debug(TAG, "consumeAsync: " + purchase.e() + " success");

        invoke.invoke(Boolean.TRUE);

        int acknowledgedCount = 0;
        int unacknowledgedCount = 0;

        List<? extends Purchase> purchases = BillingManager.purchasesCache;
        Intrinsics.checkNotNull(purchases);

        for (Purchase it : purchases) {
            if (it.isAcknowledged()) {
                acknowledgedCount++;
            } else {
                unacknowledgedCount++;
            }
        }
        AppLog.debug(TAG, "consume: acknowledged=" + acknowledgedCount + " unacknowledged=" + unacknowledgedCount);
    }

    /**
     * Lists owned in-app purchases. A client that is not ready only causes a log line, and the
     * query is still sent; the answer goes through PurchaseQueryListener to processPurchases.
     */
    private final void queryPurchasesInApp() {
        BillingClient client = billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            throw null;
        }
        if (!client.isReady()) {
            AppLog.error(TAG, "queryPurchases: BillingClient is not ready");
        }

        AppLog.debug(TAG, "queryPurchases: INAPP");
        BillingClient currentClient = billingClient;
        if (currentClient == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            throw null;
        }
        currentClient.queryPurchasesAsync("inapp", new PurchaseQueryListener());
    }

    private final void querySkuDetailsAsync() {
        // Asks for details of every id in productIds as in-app SKUs; the answer arrives in
        // onSkuDetailsResponse.
        SkuDetailsParams queryParams = SkuDetailsParams.newBuilder().setSkusList(BillingManager.productIds).setType(BillingClient.SkuType.INAPP).build();
        AppLog.info(TAG, "querySkuDetailsAsync");

        BillingClient client = billingClient;

        if (client != null) {
            client.querySkuDetailsAsync(queryParams, BillingManager.skuDetailsListener);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            throw null;
        }
    }


    /**
     * Ends the connection only if the client is ready, and the field stays assigned;
     * startConnection builds a fresh client on each call.
     */
    public final void destroy() {
        AppLog.debug(TAG, "destroy");

        BillingClient client = BillingManager.billingClient;
        if (client != null) {
            if (client.isReady()) {
                AppLog.debug(TAG, "BillingClient can only be used once -- closing connection");
                BillingClient currentClient = BillingManager.billingClient;
                if (currentClient != null) {
                    currentClient.endConnection();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                    throw null;
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            throw null;
        }
    }


    /**
     * Consumes every cached PURCHASED entry whose token matches. If nothing matches, the callback
     * is never called. A null cache reports false through NullPurchasesCallback.
     */
    public final void consumePurchase(String token, Function1<? super Boolean, Unit> invoke) {
        Object object = BillingManager.purchasesCache;

        if (object != null) {
            Iterator<Purchase> iterator = ((Iterable) object).iterator();
            while (iterator.hasNext()) {
                Purchase it = iterator.next();
                if (it.getPurchaseState() == Purchase.PurchaseState.PURCHASED && Intrinsics.areEqual(it.getPurchaseToken(), token)) {
                    ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                    builder.setPurchaseToken(token);
                    ConsumeParams consumeParams = builder.build();

                    BillingClient client = BillingManager.billingClient;
                    if (client != null) {
                        // The lambda captures the matched purchase so onConsumed can log it.
                        client.consumeAsync(consumeParams, (billingResult, purchaseToken) -> onConsumed(it, invoke, billingResult, purchaseToken));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                        throw null;
                    }
                }
            }

            object = Unit.INSTANCE;
        } else {
            object = null;
        }
        if (object == null) {
            new NullPurchasesCallback(invoke).invoke();
        }
    } // consumeAsync

    /**
     * CallbackClearer calls this to reset the pending callback to null.
     */
    public static final void setPurchaseCallback(Function1 callback) {
        BillingManager.purchaseCallback = callback;
    }

    /**
     * Builds the JSON from stored details. price_amount_micros is the price times one million; for
     * example, 0.99 becomes 990000.
     */
    public final String getSkuDetailsJson(String productId) throws JSONException {
        String json;

        SkuDetails skuDetails = BillingManager.skuDetailsMap.get(productId);
        if (skuDetails == null) {
            json = null;
        } else {
            JSONObject details = new JSONObject();
            details.put("productId", skuDetails.getSku());
            details.put("type", skuDetails.getType());
            details.put("title", skuDetails.getTitle());
            details.put("description", skuDetails.getDescription());
            details.put("price", skuDetails.getPrice());
            details.put("price_amount_micros", skuDetails.getPriceAmountMicros());
            details.put("price_currency_code", skuDetails.getPriceCurrencyCode());
            json = details.toString();
        }
        // the fallback object's string form is returned; the fallback itself is not run
        if (json == null) json = SkuRetryFallback.instance.toString();
        // So the method never returns null; for an unknown id the caller gets that fallback text
        // instead.
        return json;
    }

    /**
     * Each call builds a new client bound to the given activity and replaces any earlier one
     * without ending it. The activity is also kept weakly for later purchase flows.
     */
    public final void startConnection(Activity ctx) {
        BillingManager.activityRef = new WeakReference<>(ctx);
        BillingClient.Builder newBuilder = BillingClient.newBuilder(ctx);
        newBuilder.setListener(BillingManager.purchasesUpdatedListener);
        // Pending purchases are enabled; they reach processPurchases but are skipped there until
        // their state is PURCHASED.
        newBuilder.enablePendingPurchases();
        BillingManager.billingClient = newBuilder.build();

        BillingClient client = BillingManager.billingClient;
        if (client != null) {
            // A freshly built client is not ready yet, so in practice the connection always starts
            // here.
            if (!client.isReady()) {
                AppLog.debug(TAG, "BillingClient: Start connection...");
                BillingClient currentClient = BillingManager.billingClient;
                if (currentClient != null) {
                    currentClient.startConnection(BillingManager.billingListener);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                    throw null;
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            throw null;
        }
    }

    /**
     * Needs details loaded by the setup query; an unknown id logs and returns without ever calling
     * the callback.
     */
    public final void launchPurchaseFlow(String productId, Function1<? super String, Unit> callback) {
        if (!BillingManager.skuDetailsMap.containsKey(productId)) {
            AppLog.error(TAG, "launchBuy: productId not exits");
            return;
        }

        SkuDetails skuDetails = BillingManager.skuDetailsMap.get(productId);
        Intrinsics.checkNotNull(skuDetails);


        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        BillingFlowParams purchaseParams = builder.build();

        AppLog.info(TAG, "launchBillingFlow: sku: " + skuDetails.getSku());

        BillingClient client = BillingManager.billingClient;
        if (client != null) {
            if (!client.isReady()) {
                AppLog.error(TAG, "launchBillingFlow: BillingClient is not ready");
            }

            // A callback left over from an earlier flow is only logged and then replaced, so the
            // earlier caller never receives a result.
            if (BillingManager.purchaseCallback != null) {
                AppLog.error(TAG, "launchBillingFlow: callback not null");
            }
            BillingManager.purchaseCallback = callback;

            BillingClient currentClient = BillingManager.billingClient;
            if (currentClient != null) {
                WeakReference<Activity> weakReference = BillingManager.activityRef;
                if (weakReference != null) {
                    Activity activity = weakReference.get();
                    Intrinsics.checkNotNull(activity);
                    // The purchase outcome arrives later through purchasesUpdatedListener. This
                    // returned result is only logged, so a launch that fails here leaves the
                    // callback pending.
                    BillingResult result = currentClient.launchBillingFlow(activity, purchaseParams);
                    AppLog.debug(TAG, "launchBillingFlow: BillingResponse " + result.getResponseCode() + " " + result.getDebugMessage());
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("activity");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            throw null;
        }
    }

}
