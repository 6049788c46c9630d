/*
 * Stand-in for the AppLog analytics SDK's init options (see AppLog): each call writes one log
 * line under the tag "AppLog".
 */
package com.bytedance.applog;

import android.util.Log;

public class InitConfig {
    final String aid;
    final String channel;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        Log.i(AppLog.TAG, "setUriConfig " + uriConfig);
    }

    /**
     * Unlike the AppLog SDK, which passes its log output to this logger, the stub drops the
     * logger.
     */
    public void setLogger(ILogger logger) {
        Log.i(AppLog.TAG, "setLogger");
    }

    public void setEnablePlay(boolean enable) {
        Log.i(AppLog.TAG, "setEnablePlay " + enable);
    }

    public void setAutoStart(boolean autoStart) {
        Log.i(AppLog.TAG, "setAutoStart " + autoStart);
    }

    public void setImeiEnable(boolean enable) {
        Log.i(AppLog.TAG, "setImeiEnable " + enable);
    }

    public void setAutoTrackEnabled(boolean enable) {
        Log.i(AppLog.TAG, "setAutoTrackEnabled " + enable);
    }

    public void setLogEnable(boolean enable) {
        Log.i(AppLog.TAG, "setLogEnable " + enable);
    }
}
