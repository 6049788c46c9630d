/*
 * Static helpers for the SDK. They read channel ids from the app's manifest meta-data, split a
 * channel string, check permissions and installed packages, hand the device id to a callback, and
 * parse JSON with failures turned into null.
 */
package com.selvora.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selvora.common.Log;

public class Utils {

    public static String getAgentId(Context context) {
        return metaString(context, "YJSDK_AGENT_ID");
    }

    public static String getSiteId(Context context) {
        return metaString(context, "YJSDK_SITE_ID");
    }

    /**
     * Returns an empty string, not null, when the package lookup fails or the key is absent;
     * String.valueOf also turns numeric meta-data such as an integer 1001 into "1001".
     */
    private static String metaString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(key) != null) {
                return String.valueOf(meta.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("no meta-data " + key);
        }
        return "";
    }

    /** Splits a channel "agent_site" into agent id and site id; null when it has no two parts. */
    public static String[] splitChannel(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return null;
        }
        // For example "12_34" gives ["12","34"] and "12_34_5" keeps all three parts, while "12_"
        // gives ["12"] because trailing empty parts are dropped, so it returns null.
        String[] parts = channel.split("_");
        return parts.length >= 2 ? parts : null;
    }

    public static void getDeviceParams(Activity activity, MiitHelper.AppIdsUpdater updater) {
        // MiitHelper calls the updater synchronously with ANDROID_ID before this returns.
        new MiitHelper(updater).getDeviceIds(activity);
    }

    public static boolean isHasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Null when the text is not JSON of that type. */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            // Any Gson exception, including one for malformed text, is logged and mapped to null.
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            Log.e("fromJson: " + e);
            return null;
        }
    }
}
