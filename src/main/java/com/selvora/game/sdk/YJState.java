/*
 * Process-wide holder of SDK run-time values reached through get(); the fields are
 * package-private, so classes in this package write them directly and other code reads the few
 * with public getters.
 */
package com.selvora.game.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * The SDK's run-time state: domains, the game activity and the values the game gave.
 */
public class YJState {
    private static final YJState state = new YJState();

    String domain;
    String domains;
    String msdkDomain;
    String callbackDomain;
    String payDomain;
    String h5Domain;
    Context appContext;
    String themeName;
    String sdkKey;
    Activity mainActivity;
    /**
     * isShowWxKf and screenOrientation start at true and 1, and hold those values until code in
     * this package writes others.
     */
    boolean isShowWxKf = true;
    YJUserExtraData userExtraData;
    int screenOrientation = 1;
    String pluginName;
    String customVersion;

    public static YJState get() {
        return state;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public String getDomain() {
        return domain;
    }

    public String getMsdkDomain() {
        return msdkDomain;
    }

    public String getPayDomain() {
        return payDomain;
    }

    public String getH5Domain() {
        return h5Domain;
    }

    /**
     * reset clears only the role data; domains, context, activity and the other fields keep their
     * values.
     */
    void reset() {
        userExtraData = null;
    }
}
