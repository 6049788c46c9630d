/*
 * Keeps one pending permission request in a process-wide instance. If every permission is already
 * held, requestPermission answers granted at once. Otherwise it stores the key, permissions and
 * callbacks and asks the system for only the missing ones. The host activity must forward
 * onRequestPermissionsResult and onResume. Whichever of these settles the request first clears
 * pendingKey, so the other returns without answering. A new request made before the last one is
 * answered replaces the stored state.
 */
package com.selvora.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permissions through the activity and answers the granted or denied callback when the
 * result comes back, or on resume when they were granted in the settings meanwhile.
 */
public class PermissionHelper {
    /**
     * Results carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE = 0x5159;
    private static PermissionHelper instance;
    private String pendingKey;
    private String[] pendingPermissions;
    private boolean recheckOnResume;
    private PermissionGrantedCallback grantedCallback;
    private PermissionDeniedCallback deniedCallback;

    public static PermissionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        return Utils.isHasPermission(context, permission);
    }

    /**
     * @param request         every caller asks the player, so this is always true
     * @param recheckOnResume answer granted on resume once every permission is held
     */
    public void requestPermission(Activity activity, String key, boolean request, boolean recheckOnResume,
                                  PermissionGrantedCallback granted, PermissionDeniedCallback denied, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            granted.onPermissionGranted(key, permissions);
        } else {
            pendingKey = key;
            pendingPermissions = permissions;
            this.recheckOnResume = recheckOnResume;
            grantedCallback = granted;
            deniedCallback = denied;
            // Only the missing permissions go to the system, so the result arrays cover those
            // alone.
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingKey == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching grant result counts as denied, so an empty
            // grantResults, as when the request is interrupted, denies every one.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        String key = pendingKey;
        pendingKey = null;
        if (denied.isEmpty()) {
            // The granted callback receives every permission originally asked for, not only those
            // the system just granted.
            grantedCallback.onPermissionGranted(key, pendingPermissions);
        } else {
            deniedCallback.onPermissionDenied(key, denied.toArray(new String[0]));
        }
    }

    public void onResume(Activity activity) {
        // Checks all stored permissions, so one granted in the settings while another is still
        // missing gives no answer.
        if (pendingKey == null || !recheckOnResume) {
            return;
        }
        for (String permission : pendingPermissions) {
            if (!hasPermission(activity, permission)) {
                return;
            }
        }
        String key = pendingKey;
        pendingKey = null;
        grantedCallback.onPermissionGranted(key, pendingPermissions);
    }

    public interface PermissionGrantedCallback {
        void onPermissionGranted(String key, String... permission);
    }

    public interface PermissionDeniedCallback {
        boolean onPermissionDenied(String key, String... permission);
    }
}
