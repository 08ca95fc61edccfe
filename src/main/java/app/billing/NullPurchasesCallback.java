/*
 * Function object that consumePurchase creates when no purchases are cached. Invoking it reports
 * false to the consume callback it was given and logs an error. The cast only narrows the
 * callback's generic type to fit the stored field.
 */
package app.billing;

import app.util.AppLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NullPurchasesCallback extends Lambda<Unit> implements Function0<Unit> {

    final Function1<Boolean, Unit> callback;

    NullPurchasesCallback(Function1<? super Boolean, Unit> callback) {
        super(0);
        this.callback = (Function1<Boolean, Unit>) callback;
    }

    public final void reportNullPurchases() {
        // The callback is told first, so it still runs even if the logging call fails.
        callback.invoke(false);
        String TAG = BillingManager.getLogTag();
        AppLog.error(TAG, "consume: purchasesList is null");
    }

    @Override
    public Unit invoke() {
        reportNullPurchases();
        return Unit.INSTANCE;
    }
}
