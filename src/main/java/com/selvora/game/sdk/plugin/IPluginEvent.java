/*
 * Contract for a channel plugin driven by the presenter. init hands it the presenter; account,
 * pay, role-status, exit and ad calls then arrive with the activity, and dispatch and invokeMethod
 * carry anything else. getPluginName and getCustomVersion let the plugin name itself.
 */
package com.selvora.game.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.selvora.game.sdk.SDKOrderParams;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.plugin.ad.AdListener;
import com.selvora.game.sdk.plugin.ad.AdOptions;

/**
 * The channel plugin: the presenter hands it account, pay, role, ad and lifecycle work. A
 * plugin overrides the lifecycle hooks it needs.
 */
public interface IPluginEvent {
    void init(IPresenter presenter);

    void login(Activity activity);

    void logout(Activity activity);

    void switchAccount(Activity activity);

    /**
     * onLogoutFinished gets no activity, only the outcome and the uid.
     */
    void onLogoutFinished(boolean success, String uid);

    /**
     * pay receives SDKOrderParams, not the YJPayParams that the game hands to the presenter.
     */
    void pay(Activity activity, SDKOrderParams orderParams);

    void onPlayerStatusChange(Activity activity, YJUserExtraData data);

    void exit(Activity activity);

    void showAd(Activity activity, int type, AdOptions options, AdListener listener);

    void dispatch(int event, Bundle args);

    Object invokeMethod(String method, Object... args);

    String getPluginName();

    String getCustomVersion();

    default void onActivityCreated(Activity activity) {
    }

    default void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    default void onActivityStarted(Activity activity) {
    }

    /**
     * onActivityPaused and onActivityResumed have no default body, so every plugin must implement
     * them, unlike the other lifecycle hooks.
     */
    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);

    default void onActivityNewIntent(Activity activity, Intent intent) {
    }

    default void onActivityStopped(Activity activity) {
    }

    default void onActivityDestroyed(Activity activity) {
    }

    default void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    default void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    default void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
