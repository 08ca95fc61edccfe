// Stand-in for the Facebook SDK's sign-in and game request screen (a sign-in service, not rebuilt):
// with no service behind it, it finishes at once as cancelled. A host, or a test, that finishes it
// otherwise hands back the extras named here.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    /** The signed-in user's token, for a login. */
    public static final String EXTRA_TOKEN = "access_token";
    /** An error message; the callback then gets onError. */
    public static final String EXTRA_ERROR = "error";
    /** The sent request's id, for a game request. */
    public static final String EXTRA_REQUEST_ID = "request_id";
    /** The String ArrayList of the request's recipients. */
    public static final String EXTRA_RECIPIENTS = "to";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
