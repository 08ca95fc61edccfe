// Stand-in for the AppsFlyer SDK (an ad attribution service, not rebuilt).
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
