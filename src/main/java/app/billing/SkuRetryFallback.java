/*
 * Calling invoke reruns the product-details query through BillingManager and returns the string
 * "null" without waiting for the answer.
 */
package app.billing;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SkuRetryFallback extends Lambda<String> implements Function0<String> {

    public static final SkuRetryFallback instance = new SkuRetryFallback();

    SkuRetryFallback() {
        super(0);
    }

    @Override
    public final String invoke() {
        BillingManager.querySkuDetails(BillingManager.instance);
        return "null";
    }
}
