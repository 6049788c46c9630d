/*
 * A process-wide singleton that holds the context set by the game. From that context it reads the
 * manifest meta-data and lazily loads the SDK settings asset. setContext must come before
 * getMetaData or the first getSDKConfig, since both use the context.
 */
package com.selvora.game.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.selvora.common.Log;

import java.io.InputStream;

/**
 * Holds the game's context, its manifest meta-data and the SDK settings of
 * assets/yjsdk_config.properties. A game may change a setting before YJAPI.getInstance:
 * {@code SDKManager.getManager().getSDKConfig().put("DOMAIN", url)} after {@code setContext}.
 */
public class SDKManager {
    private static final SDKManager manager = new SDKManager();
    private Context context;
    private YJSDKParams config;

    public static SDKManager getManager() {
        return manager;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    Bundle getMetaData() {
        try {
            // A missing package and absent meta-data both give an empty Bundle, so callers get a
            // Bundle rather than null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("no meta-data: " + e);
        }
        return new Bundle();
    }

    public synchronized YJSDKParams getSDKConfig() {
        // Loaded once, under the lock. A missing or unreadable asset is logged, and the config as
        // constructed is still cached, so the file is not read again and put calls made earlier
        // are kept.
        if (config == null) {
            config = new YJSDKParams();
            try (InputStream in = context.getAssets().open("yjsdk_config.properties")) {
                config.load(in);
            } catch (Exception e) {
                Log.e("no yjsdk_config.properties: " + e);
            }
        }
        return config;
    }

    String getHost(String key) {
        return getSDKConfig().getString(key);
    }

    String getChannel() {
        return getSDKConfig().getString("CHANNEL");
    }
}
