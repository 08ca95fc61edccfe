// Stand-in for the Play Billing client (a billing service, not rebuilt). All clients share one store,
// as a device's Play account is shared: the catalogue that a run or test gives it, and the purchases
// bought and not yet consumed. Every answer comes at once, on the caller's thread. A purchase flow
// ends unpaid (USER_CANCELED) unless a test's own call has let the next one go through.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingClient {
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean nextPurchaseGoesThrough = false;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Puts a product in the store's catalogue. */
    public static synchronized void addProduct(SkuDetails product) {
        catalogue.put(product.getSku(), product);
    }

    /** For a test's own call only: the next purchase flow is paid and goes through. */
    public static synchronized void letNextPurchaseGoThrough() {
        nextPurchaseGoesThrough = true;
    }

    /** Empties the store: no products, no purchases, the next flow unpaid. */
    public static synchronized void clearStore() {
        catalogue.clear();
        owned.clear();
        nextPurchaseGoesThrough = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response code " + code);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                SkuDetails product = catalogue.get(sku);
                if (product != null && product.getType().equals(params.getSkuType())) {
                    found.add(product);
                }
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(owned.values());
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases);
    }

    /** Answers that the flow started; its outcome goes to the client's PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (nextPurchaseGoesThrough) {
                nextPurchaseGoesThrough = false;
                try {
                    purchase = new Purchase(new JSONObject().put("productId", params.getSkuDetails().getSku())
                            .put("purchaseToken", UUID.randomUUID().toString())
                            .put("purchaseState", Purchase.PurchaseState.PURCHASED).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                owned.put(purchase.getPurchaseToken(), purchase);
            }
        }
        if (purchase == null) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        } else {
            List<Purchase> bought = new ArrayList<>();
            bought.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), bought);
        }
        return result(BillingResponseCode.OK);
    }

    /** Consumes an owned purchase; any other token is refused with ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase consumed;
        synchronized (BillingClient.class) {
            consumed = owned.remove(params.getPurchaseToken());
        }
        responseListener.onConsumeResponse(result(consumed != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                params.getPurchaseToken());
    }
}
