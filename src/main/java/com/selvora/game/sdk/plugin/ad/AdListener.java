package com.selvora.game.sdk.plugin.ad;

/**
 * Hears how an ad request ended.
 */
public interface AdListener {
    void onAdResult(boolean shown, String message);
}
