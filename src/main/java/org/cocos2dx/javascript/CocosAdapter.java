/*
 * Bridges the Cocos JavaScript layer to Android services. JS sends JSON commands to call, which
 * runs on the UI thread and dispatches on the Func field to the Facebook, billing, analytics,
 * avatar or download helpers. Those commands are answered asynchronously through replyCocos under
 * the request's Tag, while the other static methods return their result directly as a string or
 * boolean. State is static and shared: APP_IS_FIRST flips once per process, and loadTag carries a
 * download's tag from call into loadBundleZip until the download ends. Every method dereferences
 * AppActivity.myApp, so it must be non-null before any of them runs.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.avatar.AvatarUploader;
import app.billing.BillingManager;
import app.facebook.FacebookManager;
import app.tracking.AnalyticsTracker;

import app.util.AppInfo;
import app.util.AppLog;
import app.util.DeviceInfo;
import app.util.FileUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.io.File;

import org.cocos2dx.javascript.util.HttpCallbackListener;
import org.cocos2dx.javascript.util.HttpTool;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CocosAdapter {
    private static final String TAG = "CocosAdapter";
    /**
     * Starts true and is cleared by the first isVersionNewAccount call, so only that first call in
     * a process sees true.
     */
    public static boolean APP_IS_FIRST = true;

    /**
     * The public static Func values that call compares against; they are not final, so reassigning
     * one changes which command string reaches its branch.
     */
    public static String LOGIN = "login_3rd";
    public static String PAY_GOOD = "payGood";
    public static String EVENT = "event";

    public static String TO_CONSUME = "toConsume";

    public static String TO_LOAD_GAME = "subgame";
    public static String TO_MEDIA_SOURCE = "media_source";
    public static String TO_UPLOAD = "upload";

    public static String PICTURE_SELECTION = "picture_selection";
    public static String INVITE_START = "invite";
    public static String INVITE_ACCEPT = "accept";

    /**
     * -100 means no download is waiting for a reply. call stores the request tag here just before
     * loadBundleZip reads it, and the download callbacks put -100 back.
     */
    public static int loadTag = -100;

    /**
     * Posts to the UI thread, so it returns at once and every reply arrives later through
     * replyCocos. Example input {"Tag":7,"Func":"event","Form":"x"} tracks "x" and replies code 1,
     * tag 7. A missing Tag becomes 0 through optInt. An unknown Func sends no reply at all.
     */
    public static void call(String info) {
        AppActivity.myApp.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AppLog.log(TAG, "call: " + info);
                try {
                    JSONObject json = new JSONObject(info);
                    final int tag = json.optInt("Tag");
                    String func = json.optString("Func");
                    String form = json.optString("Form");
                    if (func.equals(LOGIN)) {
                        //third-party certification
                        FacebookManager.INSTANCE.loginWithFacebook(AppActivity.myApp,
                                new Function1<String, Unit>() {
                                    @Override
                                    public Unit invoke(String s) {
                                        // Any reply longer than 10 characters counts as success,
                                        // so an 11-character string gives code 1. The string
                                        // itself is forwarded either way.
                                        boolean success = s.length() > 10;
                                        replyCocos(success ? 1 : 0, tag, s);
                                        return null;
                                    }
                                });
                    } else if (func.equals(PAY_GOOD)) {
                        //launch Purchase Flow
                        BillingManager.instance.launchPurchaseFlow(form,
                                new Function1<String, Unit>() {
                                    @Override
                                    public Unit invoke(String s) {
                                        boolean success = s.length() > 10;
                                        replyCocos(success ? 1 : 0, tag, s);
                                        return null;
                                    }
                                });
                    } else if (func.equals(TO_CONSUME)) {
                        //consume Purchase
                        BillingManager.instance.consumePurchase(form,
                                new Function1<Boolean, Unit>() {
                                    @Override
                                    public Unit invoke(Boolean ok) {
                                        replyCocos(ok ? 1 : 0, tag, "");
                                        return null;
                                    }
                                });
                    } else if (func.equals(EVENT)) {
                        AnalyticsTracker.INSTANCE.trackEvent(AppActivity.myApp, form);
                        replyCocos(1, tag, "");
                    } else if (func.equals(PICTURE_SELECTION)) {
                        // The reply code is the openTag supplied by the picker callback, not a 0/1
                        // flag. TO_UPLOAD below takes the identical path.
                        AvatarUploader.INSTANCE.pickAvatar(form, AppActivity.myApp,
                                new Function2<String, Integer, String>() {
                                    @Override
                                    public String invoke(String filePath, Integer openTag) {
                                        replyCocos(openTag, tag, filePath);
                                        return null;
                                    }
                                });
                    } else if (func.equals(INVITE_START)) {
                        FacebookManager.INSTANCE
                                .startGameTogether(form, new Function2<Boolean, String, Unit>() {
                                    @Override
                                    public Unit invoke(Boolean ok, String mes) {
                                        replyCocos(ok ? 1 : 0, tag, mes);
                                        return null;
                                    }
                                });
                    } else if (func.equals(INVITE_ACCEPT)) {
                        FacebookManager.INSTANCE
                                .fetchGameTogetherUser(form, new Function1<String, Unit>() {
                                    @Override
                                    public Unit invoke(String userName) {
                                        replyCocos(1, tag, userName);
                                        return null;
                                    }
                                });
                    } else if (func.equals(TO_UPLOAD)) {
                        AvatarUploader.INSTANCE.pickAvatar(form, AppActivity.myApp,
                                new Function2<String, Integer, String>() {
                                    @Override
                                    public String invoke(String filePath, Integer openTag) {
                                        replyCocos(openTag, tag, filePath);
                                        return null;
                                    }
                                });
                    } else if (func.equals(TO_MEDIA_SOURCE)) {
                        String source = AnalyticsTracker.INSTANCE.getMediaSource();
                        // Falls back to "organic" here, whereas media_source returns an empty
                        // string for the same null.
                        if (source == null) source = "organic";
                        replyCocos(1, tag, source);
                    } else if (func.equals(TO_LOAD_GAME)) {
                        // Form must be a JSON array [srcUrl, name, pathToSave]. With fewer than
                        // three entries getString throws, the catch below logs it, and no reply is
                        // sent.
                        JSONArray array = new JSONArray(form);
                        String srcUrl = array.getString(0);
                        String name = array.getString(1);
                        String pathToSave = array.getString(2);
                        // record the tag
                        loadTag = tag;
                        loadBundleZip(srcUrl, name, pathToSave);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Hands the product string straight to the billing manager and returns its SKU details JSON
     * unchanged.
     */
    public static String loadProduct(String product) throws JSONException {
        return BillingManager.instance.getSkuDetailsJson(product);
    }

    /**
     * Builds a JS call and runs it through AppActivity.JavaToCreator. For code 1, tag 7 and data
     * ab"c the result is cc.native.native_java_javascript("1","7","ab\"c"); JSONObject.quote
     * escapes the data, while code and tag are plain numbers inside quotes.
     */
    public static void replyCocos(int code, int tag, String data) {
        String dataJs = "cc.native.native_java_javascript(\"" + code + "\",\"";
        dataJs += tag + "\",";
        dataJs += JSONObject.quote(data) + ");";
        AppActivity.JavaToCreator(dataJs);
    }

    /**
     * Returns a JSON object string of device and app fields, or an empty string if building the
     * JSON throws.
     */
    public static String initDevice(String unused) {
        AppActivity c = AppActivity.myApp;
        JSONObject json = new JSONObject();
        try {
            json.put("deviceCode", DeviceInfo.getDeviceId(c));
            json.put("versionName", AppInfo.getVersionName(c));
            json.put("versionCode", AppInfo.getVersionCode(c));
            json.put("osType", "Android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("osLang", DeviceInfo.getOsLang(c));
            json.put("pkgName", AppInfo.getPackageName(c));
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String media_source(String t) {
        String res = AnalyticsTracker.INSTANCE.getMediaSource();
        if (res == null) {
            res = "";
        }
        return res;
    }

    public static String getCountryZipCode(String defaultValue) {
        return DeviceInfo.getCountryCode(AppActivity.myApp);
    }

    public static String copy(String str) {
        AvatarUploader.INSTANCE.copyToClipboard(AppActivity.myApp, str);
        return "";
    }

    /**
     * Reports true only on the first call after the process starts and false afterwards.
     */
    public static boolean isVersionNewAccount(String unused) {
        if (APP_IS_FIRST) {
            APP_IS_FIRST = false;
            return true;
        }
        return false;
    }

    public static String track(String name) {
        AppLog.log(TAG, "TRACK: " + name);
        // The returned strings carry a trailing backtick, "ok`" or "no`", depending on whether
        // trackEvent reported success.
        String ret = AnalyticsTracker.INSTANCE.trackEvent(AppActivity.myApp, name) ? "ok`" : "no`";
        return ret;
    }

    public static String setCustomerUserId(String id) {
        Boolean ok = AnalyticsTracker.INSTANCE.setUserId(id);
        return ok ? "ok" : "no";
    }

    /**
     * An empty token returns true without asking Facebook. Otherwise the result is
     * isTokenExpired's answer. A null token throws NullPointerException at isEmpty.
     */
    public static boolean verifyToken(String token) {
        // if the token is empty , do nothing
        if (token.isEmpty()) {
            return true;
        } else {
            return FacebookManager.INSTANCE.isTokenExpired(token);
        }
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW. NEW_TASK lets the intent start even if
     * the context is not an activity task. Any exception, such as no handler being found, is
     * tracked and turned into "no".
     */
    public static String openURL(String url) {
        AppLog.log(TAG, "openURL: " + url);
        String ret;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppActivity.myApp.startActivity(intent);
            AnalyticsTracker.INSTANCE.trackEvent(AppActivity.myApp, "startUrl|url|" + url);
            ret = "ok";
        } catch (Exception e) {
            AnalyticsTracker.INSTANCE.trackEvent(AppActivity.myApp, "openURL|exception|" + e.getMessage());
            ret = "no";
        }
        return ret;
    }

    public static String openWebView(String url) {
        AppLog.log(TAG, "openWebView: " + url);
        String ret;
        try {
            // Passes the URL as the "domain" extra that PayActivity reads. An empty URL makes that
            // activity finish straight away.
            Intent intent = new Intent(AppActivity.myApp, PayActivity.class);
            intent.putExtra("domain", url);
            AppActivity.myApp.startActivity(intent);
            AnalyticsTracker.INSTANCE.trackEvent(AppActivity.myApp, "startWebView|url|" + url);
            ret = "ok";
        } catch (Exception e) {
            AnalyticsTracker.INSTANCE.trackEvent(AppActivity.myApp, "openWebView|exception|" + e.getMessage());
            ret = "no";
        }
        return ret;
    }

    /**
     * Replies through the JS function getResourseSize(length, url). On error it passes length -1,
     * so JS can tell failure from a real size. Progress callbacks are ignored.
     */
    public static void getResourceSize(final String url) {
        HttpTool.zipContentSize(url, new HttpCallbackListener() {
            @Override
            public void onFinish(String length) {
                AppActivity.JavaToCreator("getResourseSize(" + length + "," + JSONObject.quote(url) + ");");
            }

            @Override
            public void onProcess(int percent, int size) {
            }

            @Override
            public void onError(Exception e) {
                Log.e("getResourseSize2", e.toString());
                AppActivity.JavaToCreator("getResourseSize(" + (-1) + "," + JSONObject.quote(url) + ");");
            }
        });
    }

    // jump to the gp shop
    public static String goGpShop(String url) {
        // Unlike openURL, this has no try block and no NEW_TASK flag, so a failing startActivity
        // throws to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        AppActivity.myApp.startActivity(intent);
        return "";
    }

    // load bundle group
    public static void loadBundleZip(String srcUrl, final String name, String pathToSave) {
        // Each download replies under the tag it was started with.
        final int tag = loadTag;
        // pathToSave is joined directly to name, so it needs a trailing separator: "/data/games/"
        // with "slots" gives "/data/games/slots/". That directory is deleted before the download
        // starts.
        File dirFile = new File(pathToSave + name + "/");
        Log.e("loadBundleZip", "dirFile: " + dirFile);
        FileUtil.deleteFile(dirFile);
        HttpTool.downloadZip(srcUrl, name, pathToSave, new HttpCallbackListener() {
            @Override
            public void onError(Exception e) {
                String s = e.toString();
                Log.e("loadBundleZip", s);
                if (s.indexOf("connection") != -1) {
                }
                // Replies only when a tag was recorded, then resets loadTag to -100 so a later
                // download starts clean.
                if (tag != -100) {
                    replyCocos(0, tag, name);
                    loadTag = -100;
                }

            }

            @Override
            public void onFinish(String msg) {
                Log.e("loadBundleZip", "onFinish: " + msg);
                if (tag != -100) {
                    replyCocos(1, tag, name);
                    loadTag = -100;
                }
            }

            @Override
            public void onProcess(int loaded, int total) {
                // Progress always goes out under the fixed tag -1000 as "name|loaded|total", for
                // example "slots|512|2048", whatever the request tag was.
                replyCocos(1, -1000, name + "|" + loaded + "|" + total);
            }
        });
    }
}
