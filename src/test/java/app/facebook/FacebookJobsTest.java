/*
 * Exercises the Facebook login, invite and request-accept flows through CocosAdapter. Each call
 * starts FacebookActivity, finishScreen completes it with a chosen result through Robolectric's
 * shadow, and the reply for the tag is checked. Accept is answered from a GraphApiServer that
 * holds app requests with their creation times, and every request it lists is expected to be
 * deleted afterward.
 */
package app.facebook;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.GraphApiServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.CocosAdapter;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class FacebookJobsTest extends AppHost {
    /**
     * 365L keeps the product in long: 365 * 24 * 3600 * 1000 is 31,536,000,000, far above int's
     * limit of 2,147,483,647.
     */
    private static final Date NEXT_YEAR = new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);

    /** Finishes the Facebook screen that the last call started, as the host would. */
    private void finishScreen(int requestCode, int resultCode, Intent data) {
        // Takes the most recent activity started for a result; checking its class and request code
        // first ensures the result goes to the flow that launched it.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        shadowOf(app).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void loginRepliesTheTokenWhichTheTokenCheckThenKnows() throws Exception {
        CocosAdapter.call("{\"Tag\":3,\"Func\":\"login_3rd\"}");
        finishScreen(CallbackManager.LOGIN_REQUEST_CODE, RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_TOKEN, "EAAtoken12345"));
        assertEquals("EAAtoken12345", awaitReply(1, 3));

        // Across these four cases verifyToken returns false only for the token matching the
        // current unexpired login; an empty token, another token and the same token with an expiry
        // at time zero all return true.
        assertFalse(CocosAdapter.verifyToken("EAAtoken12345"));
        assertTrue(CocosAdapter.verifyToken(""));
        assertTrue(CocosAdapter.verifyToken("EAAsomeoneElse"));
        AccessToken.setCurrentAccessToken(new AccessToken("EAAtoken12345", new Date(0)));
        assertTrue(CocosAdapter.verifyToken("EAAtoken12345"));
    }

    @Test
    public void loginWithAValidTokenRepliesCancelAndErrorWithCodeZero() throws Exception {
        // A still-valid token does not skip the screen: login is started again, and its cancel and
        // error outcomes are replied.
        AccessToken.setCurrentAccessToken(new AccessToken("EAAvalid0001", NEXT_YEAR));
        CocosAdapter.call("{\"Tag\":4,\"Func\":\"login_3rd\"}");
        finishScreen(CallbackManager.LOGIN_REQUEST_CODE, RESULT_CANCELED, null);
        // Cancel replies the word cancel, and an error extra replies its own text; both come with
        // 0 first.
        assertEquals("cancel", awaitReply(0, 4));

        CocosAdapter.call("{\"Tag\":5,\"Func\":\"login_3rd\"}");
        finishScreen(CallbackManager.LOGIN_REQUEST_CODE, RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ERROR, "denied"));
        assertEquals("denied", awaitReply(0, 5));
    }

    @Test
    public void inviteRepliesTheRequestIdAndKeepsIt() throws Exception {
        CocosAdapter.call("{\"Tag\":6,\"Func\":\"invite\"}");
        finishScreen(CallbackManager.GAME_REQUEST_CODE, RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_REQUEST_ID, "req77")
                .putStringArrayListExtra(FacebookActivity.EXTRA_RECIPIENTS, new ArrayList<>(Collections.singletonList("friend1"))));
        assertEquals("req77", awaitReply(1, 6));
        // The request id is also stored in the private preferences file cache_name under
        // fb_request_id.
        assertEquals("req77", app.getSharedPreferences("cache_name", Context.MODE_PRIVATE).getString("fb_request_id", null));

        CocosAdapter.call("{\"Tag\":7,\"Func\":\"invite\"}");
        finishScreen(CallbackManager.GAME_REQUEST_CODE, RESULT_CANCELED, null);
        // Cancel, an OK with no request id and an OK carrying an error all reply "" with 0.
        assertEquals("", awaitReply(0, 7));
        CocosAdapter.call("{\"Tag\":8,\"Func\":\"invite\"}");
        finishScreen(CallbackManager.GAME_REQUEST_CODE, RESULT_OK, new Intent());
        assertEquals("", awaitReply(0, 8));
        CocosAdapter.call("{\"Tag\":9,\"Func\":\"invite\"}");
        finishScreen(CallbackManager.GAME_REQUEST_CODE, RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ERROR, "no friends"));
        assertEquals("", awaitReply(0, 9));
    }

    private static void awaitNoRequests(GraphApiServer graph) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, which is roughly five seconds, so deletes still in
        // flight when the reply arrives can complete.
        for (int i = 0; i < 100 && !graph.requestIds().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Collections.emptyList(), graph.requestIds());
    }

    @Test
    public void acceptRepliesTheEarliestSenderAndDeletesEveryRequest() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try (GraphApiServer graph = new GraphApiServer()) {
            graph.addRequest("r1", "2020-03-02T10:00:00+0000", "laterSender", "me");
            // r2 is earliest by time although it was added second, so the sender is chosen by
            // date, not by list order.
            graph.addRequest("r2", "2020-03-01T10:00:00+0000", "earliestSender", "me");
            graph.addRequest("r3", "2020-03-03T10:00:00+0000", "lastSender", "me");
            CocosAdapter.call("{\"Tag\":10,\"Func\":\"accept\",\"Form\":\"EAAtoken12345\"}");
            assertEquals("earliestSender", awaitReply(1, 10));
            awaitNoRequests(graph);

            // Only requests made before now can be the sender; the rest are still deleted.
            graph.addRequest("r4", "2999-01-01T00:00:00+0000", "futureSender", "me");
            CocosAdapter.call("{\"Tag\":11,\"Func\":\"accept\",\"Form\":\"EAAtoken12345\"}");
            // With only a future-dated request the reply is "" but still carries 1, and the
            // request is deleted anyway.
            assertEquals("", awaitReply(1, 11));
            awaitNoRequests(graph);
            CocosAdapter.call("{\"Tag\":12,\"Func\":\"accept\",\"Form\":\"EAAtoken12345\"}");
            assertEquals("", awaitReply(1, 12));

            // Graph times are UTC: an hour-old request is still earlier than now west of UTC.
            SimpleDateFormat graphTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+0000'");
            graphTime.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Los Angeles is seven or eight hours behind UTC; read as local time, an hour-old UTC
            // stamp would land hours in the future and be rejected.
            TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
            graph.addRequest("r5", graphTime.format(new Date(System.currentTimeMillis() - 3600000)), "recentSender", "me");
            CocosAdapter.call("{\"Tag\":15,\"Func\":\"accept\",\"Form\":\"EAAtoken12345\"}");
            assertEquals("recentSender", awaitReply(1, 15));
            awaitNoRequests(graph);
            // A list that can't be read answers "" too.
            graph.addRequest("r6", "2020-03-01T10:00:00Z", "zuluSender", "me");
            CocosAdapter.call("{\"Tag\":16,\"Func\":\"accept\",\"Form\":\"EAAtoken12345\"}");
            assertEquals("", awaitReply(1, 16));
        } finally {
            // Restoring the default zone in finally keeps the Los Angeles setting out of later
            // tests.
            TimeZone.setDefault(zone);
        }
        // After the server is closed, accept still replies "" with 1, as it does for an empty
        // token.
        CocosAdapter.call("{\"Tag\":13,\"Func\":\"accept\",\"Form\":\"EAAtoken12345\"}");
        assertEquals("", awaitReply(1, 13));
        CocosAdapter.call("{\"Tag\":14,\"Func\":\"accept\",\"Form\":\"\"}");
        assertEquals("", awaitReply(1, 14));
    }
}
