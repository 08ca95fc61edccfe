package app.util;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One OkHttp client for the app. Every request runs off the main thread; its callback runs on
 * OkHttp's thread: onSuccess for an answer with a 2xx status, onFailed for any other status or a
 * failed call.
 */
public final class HttpManager {
    private static final HttpManager instance = new HttpManager();
    private final OkHttpClient client = new OkHttpClient();

    public interface RequestCallback {
        void onSuccess(Response response);

        void onFailed();
    }

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return instance;
    }

    public void get(String url, RequestCallback callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    public void post(String url, RequestCallback callback) {
        enqueue(new Request.Builder().url(url).post(RequestBody.create(new byte[0], null)).build(), callback);
    }

    /**
     * Sends the file as the multipart part "file", under its own name.
     */
    public void uploadFile(String url, String filePath, RequestCallback callback) {
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")))
                .build();
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    private void enqueue(Request request, final RequestCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLog.error("HttpManager", call.request().url() + " failed: " + e);
                callback.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response) {
                    if (answer.isSuccessful()) {
                        callback.onSuccess(answer);
                    } else {
                        AppLog.error("HttpManager", call.request().url() + " answered " + answer.code());
                        callback.onFailed();
                    }
                }
            }
        });
    }
}
