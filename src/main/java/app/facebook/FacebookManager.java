/*
 * Wraps the Facebook SDK for login, for game request invites and for reading and deleting incoming
 * app requests, keeping its state in static fields. initFacebook must run first. loginWithFacebook
 * and startGameTogether each create a CallbackManager that only receives results through
 * dispatchActivityResult, so the host activity must pass its results there. accessToken is updated
 * by isTokenExpired, loginWithFacebook and fetchGameTogetherUser, and it is read when Graph API
 * URLs are built. startGameTogether needs setActivityRef to have been called with a live activity.
 */
package app.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.GameRequestContent;

import app.util.AppLog;
import app.util.HttpManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class FacebookManager {
    public static final FacebookManager INSTANCE = new FacebookManager();
    /**
     * Computed from INSTANCE, so INSTANCE must be initialised above it.
     */
    private static final String TAG = INSTANCE.getClass().getSimpleName();
    /**
     * Set by loginWithFacebook and cleared by LoginCallback on cancel or error.
     */
    private static CallbackManager loginCallbackManager = null;
    private static CallbackManager callbackManager = null;
    private static CallbackManager gameRequestCallbackManager = null;
    /**
     * Must be set before startGameTogether runs or GameTogetherCallback succeeds, otherwise
     * getActivityRef throws.
     */
    public static WeakReference<Activity> activityRef = null;
    private static String accessToken = null;

    private FacebookManager() {
    }

    public static final String getTAG() {
        return TAG;
    }

    public static final void setLoginCallbackManager(CallbackManager manager) {
        loginCallbackManager = manager;
    }

    public final WeakReference<Activity> getActivityRef() {
        WeakReference<Activity> weakReference = activityRef;
        if (weakReference != null) {
            return weakReference;
        }
        // Throws Kotlin's UninitializedPropertyAccessException, so the line after it is never
        // reached.
        Intrinsics.throwUninitializedPropertyAccessException("activity");
        throw null;
    }

    public final void setAccessToken(String str) {
        accessToken = str;
    }

    public final void setActivityRef(WeakReference<Activity> weakReference) {
        activityRef = weakReference;
    }

    // 删除已处理的游戏请求
    private final void deleteRequest(String requestId, String toId) {
        // Sends a POST with method=delete for the request id, authorised by the current
        // accessToken; DeleteRequestCallback only logs the reply.
        HttpManager.getInstance().post("https://graph.facebook.com/" + requestId + "?method=delete&access_token=" + accessToken, new DeleteRequestCallback());
    }

    public final void fetchGameTogetherUser(String token, final Function1<? super String, Unit> callback) {
        // The token is stored even when it is empty or null, and later deleteRequest calls use it.
        accessToken = token;
        boolean hasToken = true;
        if (token == null || token.length() <= 0) {
            hasToken = false;
        }
        if (hasToken) {
            // GameTogetherUserCallback reports the id of the earliest sender and then deletes
            // every listed request.
            HttpManager.getInstance().get("https://graph.facebook.com/me/apprequests?access_token=" + accessToken, new GameTogetherUserCallback(callback));
            return;
        }
        // Without a token no request is made and the caller gets "" at once.
        callback.invoke("");
    }

    public final void initFacebook(Application application) {
        Context applicationContext = application.getApplicationContext();
        FacebookSdk.sdkInitialize(applicationContext);
        AppEventsLogger.activateApp(application);
        FacebookSdk.U(true);
        // Called with "" only to copy any cached SDK token into accessToken; the result is
        // ignored.
        isTokenExpired("");
    }

    public final void dispatchActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every manager that is set receives each result, in this order.
        CallbackManager loginManager = loginCallbackManager;
        if (loginManager != null) {
            loginManager.onActivityResult(requestCode, resultCode, intent);
        }
        CallbackManager manager = callbackManager;
        if (manager != null) {
            manager.onActivityResult(requestCode, resultCode, intent);
        }
        CallbackManager gameRequestManager = gameRequestCallbackManager;
        if (gameRequestManager != null) {
            gameRequestManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Returns false only when an SDK token exists, has not expired and equals token. As a side
     * effect it stores the SDK token, or "" when there is none, in accessToken.
     */
    public final boolean isTokenExpired(String token) {
        AccessToken currentToken = AccessToken.getCurrentAccessToken();
        if (currentToken != null) {
            AppLog.debug(TAG, "login isLoginExpired");
            String t = currentToken.getToken();
            if (t == null) {
                t = "";
            }
            setAccessToken(t);
            // For example, an unexpired SDK token "abc" with the argument "abc" returns false,
            // while the argument "" from initFacebook returns true.
            if (!currentToken.isExpired() && Objects.equals(currentToken.getToken(), token)) {
                return false;
            }
        }
        return true;
    }

    // 供回调类调用私有的 deleteRequest
    public static final void deleteRequestOf(FacebookManager manager, final String requestId, final String toId) {
        // Static bridge that lets GameTogetherUserCallback reach the private deleteRequest.
        manager.deleteRequest(requestId, toId);
    }

    public final void startGameTogether(String str, final Function2<? super Boolean, ? super String, Unit> call) {
        // Each call replaces the previous manager, so only the latest dialog's result is
        // dispatched.
        gameRequestCallbackManager = CallbackManager.Factory.create();
        Activity activity = getActivityRef().get();
        // Throws if the activity has been garbage-collected.
        Objects.requireNonNull(activity);
        GameRequestDialog dialog = new GameRequestDialog(activity);
        CallbackManager manager = gameRequestCallbackManager;
        Objects.requireNonNull(manager);
        dialog.registerCallback(manager, new GameTogetherCallback(call));
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setMessage("Come play with me");
        GameRequestContent content = builder.build();
        // The outcome arrives in GameTogetherCallback once dispatchActivityResult passes on the
        // dialog's activity result.
        dialog.show(content);
    }

    public final void loginWithFacebook(Activity activity, Function1<? super String, Unit> callback) {
        AccessToken currentToken = AccessToken.getCurrentAccessToken();
        boolean tokenValid = false;
        if (currentToken != null && !currentToken.isExpired()) {
            tokenValid = true;
        }
        String t = "";
        if (currentToken != null) {
            String token = currentToken.getToken();
            if (token != null) {
                t = token;
            }
        }
        accessToken = t;
        AppLog.debug(TAG, "login accessToken");
        loginCallbackManager = CallbackManager.Factory.create();
        // A fresh CallbackManager is registered on the LoginManager singleton on each call, and it
        // is the one dispatchActivityResult must feed.
        LoginManager.getInstance().registerCallback(loginCallbackManager, new LoginCallback(callback));
        // With an unexpired cached token, login goes straight through LoginManager; otherwise a
        // LoginButton that is never shown is clicked to start login. Both paths ask only for
        // public_profile.
        if (tokenValid) {
            LoginManager loginManager = LoginManager.getInstance();
            List<String> permissions = Collections.singletonList("public_profile");
            loginManager.logInWithReadPermissions(activity, permissions);
        } else {
            LoginButton loginButton = new LoginButton(activity);
            loginButton.setPermissions(Collections.singletonList("public_profile"));
            loginButton.performClick();
        }
    }
}
