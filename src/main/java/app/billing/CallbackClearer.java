/*
 * No-argument function object that ends a pending purchase flow. If BillingManager holds a
 * callback, it hands that callback the string "null"; then it clears the callback, so the next
 * flow starts with none set.
 */
package app.billing;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CallbackClearer extends Lambda<Unit> implements Function0<Unit> {

    public static final CallbackClearer instance = new CallbackClearer();

    CallbackClearer() {
        super(0);
    }

    public final void clearCallback() {
        Function1<? super String, Unit> callback = BillingManager.getPurchaseCallback();
        if (callback != null) {
            callback.invoke("null");
        }

        BillingManager.setPurchaseCallback(null);
    }

    @Override
    public Unit invoke() {
        clearCallback();
        return Unit.INSTANCE;
    }
}
