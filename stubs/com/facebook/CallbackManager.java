// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): routes a screen's result, by its
// request code, to the callback registered for it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final int GAME_REQUEST_CODE = 64213;
    private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

    /**
     * An error message in the result gives onError; a cancelled result, or one with no data,
     * onCancel; any other, onSuccess with what success makes of the data.
     */
    public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, Function<Intent, T> success) {
        handlers.put(requestCode, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(success.apply(data));
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.accept(resultCode, data);
        return true;
    }

    public static final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
