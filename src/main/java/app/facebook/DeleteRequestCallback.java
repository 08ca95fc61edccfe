/*
 * Logs the reply to a Graph API request deletion sent by FacebookManager.deleteRequest and does
 * nothing else with it. A non-empty body is logged as success; an empty or missing body is logged
 * as a failure.
 */
package app.facebook;

import app.util.AppLog;
import app.util.HttpManager;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DeleteRequestCallback implements HttpManager.RequestCallback {
    DeleteRequestCallback() {
    }

    @Override
    public void onSuccess(Response response) {
        try {
            ResponseBody body;
            String str = null;
            if (response != null && (body = response.body()) != null) {
                str = body.string();
            }
            if (str != null && str.length() > 0) {
                AppLog.info(FacebookManager.getTAG(), "getGameTogetherUser-delete: onSuccess: " + str);
                return;
            }
            AppLog.info(FacebookManager.getTAG(), "getGameTogetherUser-delete: onFailed");
        } catch (Throwable th) {
            // rethrow lets a checked IOException from body.string() leave onSuccess without a
            // throws clause.
            throw rethrow(th);
        }
    }

    @Override
    public void onFailed() {
        AppLog.error(FacebookManager.getTAG(), "getGameTogetherUser-delete: onFailed");
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked because of erasure, so the original throwable is thrown
        // unchanged; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
