/*
 * Lifecycle hooks named after the Activity methods they follow, each handed the activity itself,
 * so one listener can serve more than one activity.
 */
package com.selvora.game.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Hears the game activity's lifecycle as the presenter forwards it; each hook is optional.
 */
public interface IActivityListener {
    default void onCreate(Activity activity) {
    }

    default void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    default void onStart(Activity activity) {
    }

    default void onPause(Activity activity) {
    }

    default void onResume(Activity activity) {
    }

    default void onNewIntent(Activity activity, Intent intent) {
    }

    default void onStop(Activity activity) {
    }

    default void onDestroy(Activity activity) {
    }

    default void onRestart(Activity activity) {
    }

    /**
     * handleIntent receives no Intent, so a listener that needs one must read it from the activity
     * it is given.
     */
    default void handleIntent(Activity activity) {
    }

    default void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    default void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * onBackPressed returns nothing, so a listener cannot report that it consumed the back press.
     */
    default void onBackPressed(Activity activity) {
    }
}
