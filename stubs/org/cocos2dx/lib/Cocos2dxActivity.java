// Stand-in for the Cocos2d-x engine's activity (the engine itself is not part of this project):
// a plain Activity with one "GL" thread that runs what is handed to it, in order.
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GL");
        thread.setDaemon(true);
        return thread;
    });

    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
