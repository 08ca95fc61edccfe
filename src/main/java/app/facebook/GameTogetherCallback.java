/*
 * Receives the outcome of the game request dialog opened by FacebookManager.startGameTogether and
 * reports it as (sent, requestId). Only a non-empty request id counts as success; cancel, error
 * and a missing id each report (false, ""). On success the id is also saved under "fb_request_id"
 * in the "cache_name" preferences.
 */
package app.facebook;

import android.content.Context;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.GameRequestDialog;

import app.util.AppLog;
import app.util.PreferenceUtil;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class GameTogetherCallback implements FacebookCallback<GameRequestDialog.Result> {
    final Function2<Boolean, String, Unit> callback;

    @SuppressWarnings("unchecked")
    GameTogetherCallback(Function2<? super Boolean, ? super String, Unit> call) {
        // The cast drops the wildcards so invoke can be called with Boolean and String directly.
        this.callback = (Function2<Boolean, String, Unit>) call;
    }

    @Override
    public void onCancel() {
        AppLog.info(FacebookManager.getTAG(), "gameTogether: onCancel");
        this.callback.invoke(false, "");
    }

    @Override
    public void onSuccess(GameRequestDialog.Result result) {
        // The id and recipients are logged even when result is null, in which case both appear as
        // null.
        AppLog.info(FacebookManager.getTAG(), "gameTogether: onSuccess [" + (result == null ? null : result.getRequestId()) + "] [" + (result == null ? null : result.getRequestRecipients()) + ']');
        if (result != null) {
            List<String> recipients = result.getRequestRecipients();
            if (recipients != null) {
                for (String recipient : recipients) {
                    AppLog.info(FacebookManager.getTAG(), "gameTogether: onSuccess requestRecipients " + recipient);
                }
            }
        }
        String requestId = result == null ? null : result.getRequestId();
        if (requestId != null && requestId.length() > 0) {
            // The caller is notified before the id is saved, so a failure to reach the activity
            // below does not stop that notification.
            this.callback.invoke(true, requestId);
            Context context = FacebookManager.INSTANCE.getActivityRef().get();
            // getActivityRef throws if setActivityRef was never called, and requireNonNull throws
            // if the activity is gone.
            Objects.requireNonNull(context);
            PreferenceUtil.putString(context, "cache_name", "fb_request_id", requestId);
            return;
        }
        AppLog.info(FacebookManager.getTAG(), "gameTogether: onSuccess but requestId is null");
        this.callback.invoke(false, "");
    }

    @Override
    public void onError(FacebookException error) {
        AppLog.error(FacebookManager.getTAG(), "gameTogether: onError " + error.getMessage());
        this.callback.invoke(false, "");
    }
}
