/*
 * Singleton given an activity, connector and listener through init; checkUpdate asks the connector
 * for version data and reports one code to the listener for each answer.
 */
package com.selvora.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.base.IConnector;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.sdk.impl.YJSDKUIImpl;

/**
 * Asks the server for a newer version. A forced one prompts the player to update and answers
 * -204 so that login stops; otherwise the listener hears 0.
 */
public class YJVersionUpdateService {
    public static final int CODE_FORCE_UPDATE = -204;
    private static final YJVersionUpdateService instance = new YJVersionUpdateService();
    private Activity activity;
    private IConnector connector;
    private OnCallbackListener listener;

    public static YJVersionUpdateService getInstance() {
        return instance;
    }

    public YJVersionUpdateService init(Activity activity, IConnector connector, OnCallbackListener listener) {
        this.activity = activity;
        this.connector = connector;
        this.listener = listener;
        return this;
    }

    public void checkUpdate() {
        final Activity activity = this.activity;
        // Locals pin the activity and listener of this request against a later init; the listener
        // is called with no null check, so init must pass one.
        final OnCallbackListener listener = this.listener;
        connector.checkVersion((flag, result) -> {
            final BaseResultBean<?> bean = (BaseResultBean<?>) result;
            // A null answer, ret other than 1, state other than 1 or missing data all count as no
            // forced update: code 0 and no dialog.
            if (bean == null || bean.ret != 1 || bean.state != 1 || bean.data == null) {
                listener.callback(0);
                return;
            }
            new YJSDKUIImpl(YJAPI.getInstance(activity)).showTipDialog(activity, "发现新版本，请更新后进入游戏", "更新", null,
                    (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.data.toString()))));
            // The code goes out at once, while the dialog is still showing; the update button
            // opens data as a URL in whatever app handles ACTION_VIEW.
            listener.callback(CODE_FORCE_UPDATE);
        });
    }

    public interface OnCallbackListener {
        void callback(int code);
    }
}
