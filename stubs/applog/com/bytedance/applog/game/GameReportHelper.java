/*
 * Stand-in for the AppLog analytics SDK's game events (see com.bytedance.applog.AppLog): each
 * event writes one log line under the tag "AppLog".
 */
package com.bytedance.applog.game;

import android.util.Log;

public class GameReportHelper {
    private static final String TAG = "AppLog";

    public static void onEventRegister(String method, boolean success) {
        Log.i(TAG, "register " + method + " " + success);
    }

    public static void onEventCreateGameRole(String roleName) {
        Log.i(TAG, "create_gamerole " + roleName);
    }

    public static void onEventLogin(String method, boolean success) {
        Log.i(TAG, "login " + method + " " + success);
    }

    public static void onEventUpdateLevel(int level) {
        Log.i(TAG, "update_level " + level);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel, String currency, boolean success, int amount) {
        Log.i(TAG, "purchase " + type + " " + name + " " + id + " " + num + " " + channel + " " + currency + " " + success + " " + amount);
    }
}
