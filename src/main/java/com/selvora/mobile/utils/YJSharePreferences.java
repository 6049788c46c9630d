package com.selvora.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's flags kept on the device.
 */
public class YJSharePreferences {
    private static final String NAME = "yj_sdk_sp";
    /** Set once init has read the device ids. */
    public static boolean isInitFinish = false;

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void save(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void updateShowGuideTip(Context context, String roleId, boolean show) {
        save(context, "yj_guide_tip_" + roleId, show);
    }

    /** The player's answer to the first-run agreement; base info is uploaded only once agreed. */
    public static void setPrivacyAgreement(Context context, boolean agreed) {
        save(context, "yj_is_upload", agreed);
    }
}
