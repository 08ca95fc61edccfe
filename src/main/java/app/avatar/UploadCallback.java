/*
 * Handles the HTTP reply to an avatar upload: the "data" field of the JSON body becomes the
 * result, which is passed to AvatarUploader's stored callback before that callback is cleared. The
 * result holder is shared with AvatarUploader.handleActivityResult, which creates it as "".
 */
package app.avatar;

import app.util.AppLog;
import app.util.HttpManager;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 上传头像请求的回调，把返回的 data 交给结果回调
 */
public final class UploadCallback implements HttpManager.RequestCallback {
    final Ref.ObjectRef<String> resultHolder;

    UploadCallback(Ref.ObjectRef<String> holder) {
        this.resultHolder = holder;
    }

    @Override
    public void onSuccess(Response response) {
        String str;
        try {
            ResponseBody body;
            if (response != null && (body = response.body()) != null) {
                str = body.string();
            } else {
                str = null;
            }
            // A missing body leaves str null, which makes the JSONObject constructor throw and
            // routes to onFailed.
            JSONObject jSONObject = new JSONObject(str);
            resultHolder.element = jSONObject.optString("data");
            AppLog.debug(AvatarUploader.getTAG(), "uploadAvator-onSuccess: " + resultHolder.element);
            Function2<? super String, ? super Integer, String> resultCallback = AvatarUploader.getResultCallback();
            if (resultCallback != null) {
                // The flag comes from the data text: {"data":"x.png"} gives ("x.png", 1), while a
                // missing or empty data gives ("", 0) because optString returns "".
                resultCallback.invoke(resultHolder.element, resultHolder.element.length() > 0 ? 1 : 0);
            }
            AvatarUploader.setResultCallback(null);
        } catch (Exception e) {
            // A body that can't be read as JSON is a failed upload.
            onFailed();
        }
    }

    @Override
    public void onFailed() {
        AppLog.error(AvatarUploader.getTAG(), "uploadAvator-onFailed:");
        Function2<? super String, ? super Integer, String> resultCallback = AvatarUploader.getResultCallback();
        if (resultCallback != null) {
            // Reports whatever the holder contains, which is "" unless the data field was read
            // before the failure.
            resultCallback.invoke(resultHolder.element, 0);
        }
        AvatarUploader.setResultCallback(null);
    }
}
