package com.selvora.game.sdk;

import android.content.Context;

import com.selvora.game.sdk.base.IPresenter;

/**
 * The game's entry point: {@link #getInstance(Context)} gives the one presenter.
 */
public class YJAPI {

    private static IPresenter presenter;

    public static synchronized IPresenter getInstance(Context context) {
        if (presenter == null) {
            SDKManager.getManager().setContext(context);
            presenter = new SDKPresentImpl();
        }
        return presenter;
    }

    /**
     * The results the SDK gives the game.
     */
    public interface SDKCallBack {
        void onInitResult(int code);

        void onLoginResult(YJToken token);

        void onPayResult(int code);
    }
}
