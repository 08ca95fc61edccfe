// Stand-in for the Cocos2d-x script bridge (the engine itself is not part of this project): it runs
// no script, but keeps each line it is handed, in order, where a run or a test can read it.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    private Cocos2dxJavascriptJavaBridge() {
    }

    public static int evalString(String value) {
        evaluated.add(value);
        return 1;
    }
}
