/*
 * Singleton that needs an activity, connector and listener from init before checkAnnouncement
 * runs. Each check asks the connector for the announcement of a type, shows any text in a tip
 * dialog and reports one code to the listener per answer.
 */
package com.selvora.mobile;

import android.app.Activity;
import android.text.TextUtils;

import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.base.IConnector;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.sdk.impl.YJSDKUIImpl;

/**
 * Fetches the server's announcement (type 1 at init, 2 after login) and shows it. The listener
 * hears 1 when the announcement restricts login, else 0.
 */
public class AnnouncementManager {
    private static final AnnouncementManager manager = new AnnouncementManager();
    private Activity activity;
    private IConnector connector;
    private OnCallbackListener listener;

    public static AnnouncementManager getAnnouncementManager() {
        return manager;
    }

    public AnnouncementManager init(Activity activity, IConnector connector, OnCallbackListener listener) {
        this.activity = activity;
        this.connector = connector;
        this.listener = listener;
        return this;
    }

    public void checkAnnouncement(int type) {
        // Copying the fields into locals at request time means a later init cannot redirect an
        // answer that is still pending.
        final Activity activity = this.activity;
        final OnCallbackListener listener = this.listener;
        connector.getAnnouncement(type, (flag, result) -> {
            BaseResultBean<?> bean = (BaseResultBean<?>) result;
            int code = 0;
            // The dialog shows only for ret 1 with non-empty data. A failed request, which answers
            // null, or empty text gives code 0, and state 1 yields 1 only when text was shown.
            if (bean != null && bean.ret == 1 && bean.data != null && !TextUtils.isEmpty(bean.data.toString())) {
                new YJSDKUIImpl(YJAPI.getInstance(activity)).showTipDialog(activity, bean.data.toString(), "确定", null, null);
                code = bean.state == 1 ? 1 : 0;
            }
            if (listener != null) {
                listener.callback(code);
            }
        });
    }

    public interface OnCallbackListener {
        void callback(int code);
    }
}
