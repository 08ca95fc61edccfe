/*
 * Lets the user pick one gallery image, uploads it to a given URL and reports the outcome through
 * a shared static callback. pickAvatar stores the URL and callback, then opens the selector with
 * request code 444. The host activity must pass its result on to handleActivityResult, which turns
 * the chosen image into a file path and starts the upload. Once the upload starts, UploadCallback
 * reports the result and clears the stored callback; on every other path handleActivityResult
 * reports "" with 0 and clears it itself. A second pickAvatar before the first finishes overwrites
 * both the URL and the callback.
 */
package app.avatar;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.jeuclient.feature.imageselector.utils.ImageSelector;
import com.jeuclient.feature.imageselector.utils.ImageUtil;

import app.util.AppLog;
import app.util.FileUtil;
import app.util.HttpManager;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

public final class AvatarUploader {

    private static final String TAG = "a";
    /**
     * Stays empty until pickAvatar runs; while it is empty, handleActivityResult skips the upload
     * and reports failure.
     */
    private static String uploadUrl = "";
    /**
     * Receives the result text plus 1 for success or 0 for failure; it is static so UploadCallback
     * can read it, and it is reset to null after each report.
     */
    private static Function2<? super String, ? super Integer, String> resultCallback = null;
    public static final AvatarUploader INSTANCE = new AvatarUploader();

    private AvatarUploader() {
    }

    public static Function2<? super String, ? super Integer, String> getResultCallback() {
        return resultCallback;
    }

    public static String getTAG() {
        return TAG;
    }

    public static void setResultCallback(Function2<? super String, ? super Integer, String> callback) {
        resultCallback = callback;
    }

    /**
     * 处理选择头像返回的图片，上传到保存的地址后回调结果
     */
    public void handleActivityResult(final Activity activity, final int requestCode, int resultCode, final Intent intent) {
        // Starts as "", which is what the callback receives on every path that does not reach the
        // upload.
        final Ref.ObjectRef<String> uploadResult = new Ref.ObjectRef<>();
        uploadResult.element = "";

        // Only the request code used by pickAvatar is accepted; resultCode is not consulted here.
        if (requestCode == 444 && intent != null && uploadUrl.length() > 0) {
            ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("select_result");
            if (stringArrayListExtra.size() >= 1) {
                // Only the first selected entry is used; it is made into a content Uri and
                // resolved back to a file path for the upload.
                String p = FileUtil.getPath(activity, ImageUtil.getImageUri(activity, stringArrayListExtra.get(0)));
                AppLog.debug(TAG, "uploadAvator avator path: " + p);
                HttpManager.getInstance().uploadFile(uploadUrl, p, new UploadCallback(uploadResult));
                // Returning here leaves the callback set so UploadCallback can deliver the result
                // and clear it.
                return;
            } else {
                AppLog.error(TAG, "image is null");
            }
        }

        Function2<? super String, ? super Integer, String> callback = resultCallback;
        if (callback != null) {
            callback.invoke(uploadResult.element, 0);
        }

        // Cleared so that a later activity result cannot reach a callback from an earlier pick.
        resultCallback = null;
    }

    public void copyToClipboard(Context context, String str) {
        Object systemService = context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData newPlainText = ClipData.newPlainText("text", str);
        ClipboardManager clipboardManager = (ClipboardManager) systemService;
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(newPlainText);
        }
    }

    /**
     * 选择图片
     */
    public void pickAvatar(String str, Activity activity, Function2<? super String, ? super Integer, String> callback) {
        uploadUrl = str;
        resultCallback = callback;
        try {
            ImageSelector.Builder builder = ImageSelector.builder();
            builder.setCrop(false);
            builder.setSingle(true);
            builder.useCamera(false);
            // The request code 444 must stay equal to the one checked in handleActivityResult.
            builder.start(activity, 444);
        } catch (Exception e) {
            e.printStackTrace();
            // A selector that fails to open is reported with the text "null" and 0, unlike the ""
            // sent by handleActivityResult.
            callback.invoke("null", 0);
        }
    }
}
