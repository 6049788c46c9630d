package com.selvora.game.sdk.net;

/**
 * A request callback that receives its result already typed.
 */
public abstract class DefaultCallback<T> implements RequestCallback {
    public abstract void onResult(String flag, T result);

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestFinished(String flag, Object result) {
        onResult(flag, (T) result);
    }
}
