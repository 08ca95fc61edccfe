// Stand-in for androidx.appcompat's AppCompatActivity, whose AAR this build cannot link: a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
