/*
 * Receives the result of the in-app purchases query and passes only the list to processPurchases;
 * the result code is ignored.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class PurchaseQueryListener implements PurchasesResponseListener {

    PurchaseQueryListener() {

    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchasesList) {
        BillingManager.handlePurchases(BillingManager.instance, purchasesList);
    }
}
