/*
 * Passes on the result of a Facebook login started by FacebookManager.loginWithFacebook as one
 * string: the access token on success, "cancel" on cancel, or the error message. The caller must
 * tell these cases apart by value. Cancel and error clear the stored login CallbackManager;
 * success leaves it set.
 */
package app.facebook;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import app.util.AppLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoginCallback implements FacebookCallback<LoginResult> {
    final Function1<String, Unit> callback;

    @SuppressWarnings("unchecked")
    LoginCallback(Function1<? super String, Unit> invoke) {
        this.callback = (Function1<String, Unit>) invoke;
    }

    @Override
    public void onCancel() {
        AppLog.debug(FacebookManager.getTAG(), "login cancel");
        this.callback.invoke("cancel");
        FacebookManager.setLoginCallbackManager(null);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        String str;
        AppLog.debug(FacebookManager.getTAG(), "login success");
        // A null token string is sent as the text "null", the same way onError sends a null
        // message.
        String t = loginResult.getAccessToken().getToken();
        if (t != null) {
            str = t;
        } else {
            str = "null";
        }
        this.callback.invoke(str);
    }

    @Override
    public void onError(FacebookException exception) {
        AppLog.error(FacebookManager.getTAG(), "login error: " + exception.getMessage());
        String message = exception.getMessage();
        if (message == null) {
            message = "null";
        }
        this.callback.invoke(message);
        FacebookManager.setLoginCallbackManager(null);
    }
}
