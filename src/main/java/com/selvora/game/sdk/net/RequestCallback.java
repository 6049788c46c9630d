package com.selvora.game.sdk.net;

/**
 * Receives the result of one server request, on the main thread; null when it failed.
 */
public interface RequestCallback {
    void onRequestFinished(String flag, Object result);
}
