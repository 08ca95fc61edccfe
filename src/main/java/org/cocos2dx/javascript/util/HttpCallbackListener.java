/*
 * Receives a download's result text, its byte progress, or its failure.
 */
package org.cocos2dx.javascript.util;

public interface HttpCallbackListener {
    void onFinish(String response);

    void onProcess(int loaded, int total);

    void onError(Exception e);
}
