// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): show starts the request screen
// for result; its result carries the request id and recipients.
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * Here show passes only the content's message to a screen that cancels at once, so the callback
 * gets onCancel unless a host returns a result; the SDK's dialog sends the whole request.
 */
public final class GameRequestDialog {
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(CallbackManager.GAME_REQUEST_CODE, callback, data -> new Result(
                data.getStringExtra(FacebookActivity.EXTRA_REQUEST_ID),
                data.getStringArrayListExtra(FacebookActivity.EXTRA_RECIPIENTS)));
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class).putExtra("message", content.getMessage());
        activity.startActivityForResult(intent, CallbackManager.GAME_REQUEST_CODE);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
