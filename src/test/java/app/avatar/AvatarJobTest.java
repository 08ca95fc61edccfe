/*
 * Runs the avatar flow end to end. A script call through CocosAdapter opens the image selector,
 * and pick finishes it with a chosen result. The image is then posted to the handler given to
 * serve, and the test reads the script reply for each tag. The handler records the raw multipart
 * body and answers according to the request path.
 */
package app.avatar;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jeuclient.feature.imageselector.ImageSelectorActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.CocosAdapter;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AvatarJobTest extends AppHost {
    /**
     * It is volatile because the server handler writes it on its own thread while the test thread
     * reads it.
     */
    private volatile String uploaded = "";

    /** Starts a pick for the upload URL and finishes the picker with data, as the host would. */
    private void pick(String func, int tag, String uploadUrl, Intent data) {
        CocosAdapter.call("{\"Tag\":" + tag + ",\"Func\":\"" + func + "\",\"Form\":\"" + uploadUrl + "\"}");
        ShadowActivity.IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(444, picker.requestCode);
        shadowOf(app).receiveResult(picker.intent, RESULT_OK, data);
    }

    @Test
    public void picksAnImageUploadsItAndRepliesTheAnswersData() throws Exception {
        File image = File.createTempFile("avatar", ".png");
        Files.write(image.toPath(), "PNG-bytes-of-the-avatar".getBytes(StandardCharsets.UTF_8));
        Intent chosen = new Intent().putStringArrayListExtra(ImageSelectorActivity.SELECT_RESULT,
                new ArrayList<>(Collections.singletonList(image.getPath())));
        String url = serve(exchange -> {
            uploaded = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // /fail answers 500 and every other path 200; only /ok carries a data field, /page
            // sends HTML and /nodata an empty object.
            answer(exchange, path.equals("/fail") ? 500 : 200, (path.equals("/ok") ? "{\"data\":\"https://cdn/avatar-9.png\"}"
                    : path.equals("/page") ? "<html>saved</html>" : "{}").getBytes(StandardCharsets.UTF_8));
        });

        pick("picture_selection", 1, url + "/ok", chosen);
        assertEquals("https://cdn/avatar-9.png", awaitReply(1, 1));
        // The part's filename matches the temp file's own name, so the file is sent under its name
        // rather than a fixed one.
        assertTrue(uploaded, uploaded.contains("filename=\"" + image.getName() + "\""));
        assertTrue(uploaded, uploaded.contains("PNG-bytes-of-the-avatar"));

        // Each failure case replies "" with 0 as awaitReply's first argument: a 200 without data,
        // a 500, a non-JSON page, an empty selection list and an empty upload URL.
        pick("upload", 2, url + "/nodata", chosen);
        assertEquals("", awaitReply(0, 2));
        pick("upload", 3, url + "/fail", chosen);
        assertEquals("", awaitReply(0, 3));
        pick("upload", 6, url + "/page", chosen);
        assertEquals("", awaitReply(0, 6));
        pick("upload", 4, url + "/ok", new Intent().putStringArrayListExtra(ImageSelectorActivity.SELECT_RESULT, new ArrayList<>()));
        assertEquals("", awaitReply(0, 4));
        pick("upload", 5, "", chosen);
        assertEquals("", awaitReply(0, 5));
    }
}
