/*
 * Parses the Graph API list of the user's pending app requests fetched by
 * FacebookManager.fetchGameTogetherUser. It finds the request with the earliest created_time,
 * passes that request's sender id to the callback and then asks FacebookManager to delete every
 * request in the list. An empty body, an empty list and a parse error each report "" instead.
 */
package app.facebook;

import app.util.AppLog;
import app.util.HttpManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GameTogetherUserCallback implements HttpManager.RequestCallback {
    final Function1<String, Unit> callback;

    @SuppressWarnings("unchecked")
    GameTogetherUserCallback(Function1<? super String, Unit> call) {
        this.callback = (Function1<String, Unit>) call;
    }

    @Override
    public void onSuccess(Response response) {
        String str;
        try {
            ResponseBody body;
            boolean isEmpty = false;
            if (response != null && (body = response.body()) != null) {
                str = body.string();
            } else {
                str = null;
            }
            if (str == null || str.length() <= 0) {
                isEmpty = true;
            }
            if (!isEmpty) {
                AppLog.debug(FacebookManager.getTAG(), "getGameTogetherUser onSuccess: " + str);
                JSONArray optJSONArray = new JSONObject(str).optJSONArray("data");
                int index = 0;
                // A missing "data" array is treated the same as an empty one.
                if ((optJSONArray == null ? 0 : optJSONArray.length()) != 0) {
                    // The search starts from the current time, so only requests dated before now
                    // can be chosen.
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String fromId = "";
                    int length = optJSONArray == null ? 0 : optJSONArray.length();
                    int i = 0;
                    // 取最早发出的请求的发送者
                    while (i < length) {
                        int next = i + 1;
                        JSONObject optJSONObject = optJSONArray == null ? null : optJSONArray.optJSONObject(i);
                        if (optJSONObject != null) {
                            String optString = optJSONObject.optString("created_time");
                            // Drops everything from "+" and swaps "T" for a space to fit the
                            // pattern. The offset is discarded and times parse in UTC, the zone the
                            // Graph API gives them in. A value without "+" makes substring throw.
                            String substring = optString.substring(0, optString.indexOf("+"));
                            Date parse = simpleDateFormat.parse(substring.replace("T", " "));
                            // The comparison is strict, so of two requests with the same earliest
                            // time the first one listed is kept; if B is earlier than A, fromId
                            // ends as B's sender.
                            if (date.after(parse)) {
                                date = parse;
                                // optJSONObject returns null when "from" is absent, so a request
                                // without a sender throws here and ends in onFailed.
                                fromId = optJSONObject.optJSONObject("from").optString("id");
                            }
                        }
                        i = next;
                    }
                    // If no request is dated before now, fromId stays "" and "" is reported.
                    this.callback.invoke(fromId);
                    int length2 = optJSONArray == null ? 0 : optJSONArray.length();
                    // 删除已读取的请求
                    while (index < length2) {
                        int next = index + 1;
                        JSONObject optJSONObject2 = optJSONArray == null ? null : optJSONArray.optJSONObject(index);
                        if (optJSONObject2 != null) {
                            String requestId = optJSONObject2.optString("id");
                            // A request without "to" throws here in the same way.
                            String toId = optJSONObject2.optJSONObject("to").optString("id");
                            // Each deletion is a separate POST whose reply is only logged; an
                            // exception in this loop reaches onFailed after the id was sent, which
                            // invokes the callback a second time with "".
                            FacebookManager.deleteRequestOf(FacebookManager.INSTANCE, requestId, toId);
                        }
                        index = next;
                    }
                    return;
                }
                AppLog.debug(FacebookManager.getTAG(), "getGameTogetherUser data.length() == 0");
            } else {
                AppLog.error(FacebookManager.getTAG(), "getGameTogetherUser: response body is empty");
            }
            this.callback.invoke("");
        } catch (Exception e) {
            // A list that can't be read, including a malformed created_time, reports "".
            onFailed();
        }
    }

    @Override
    public void onFailed() {
        AppLog.error(FacebookManager.getTAG(), "getGameTogetherUser onFailed ");
        this.callback.invoke("");
    }
}
