package com.selvora.mobile.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the device id (ANDROID_ID) and hands it to the updater.
 */
public class MiitHelper {
    private final AppIdsUpdater updater;

    public MiitHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    public void getDeviceIds(Context context) {
        updater.onIdsValid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public interface AppIdsUpdater {
        void onIdsValid(String ids);
    }
}
