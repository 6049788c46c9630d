/*
 * Receives the hub-flag answers from the connector on the main thread and keeps the login type and
 * the current pay params. It turns each answer into presenter updates, OnResponseListener calls
 * and results for the game's SDKCallBack. Its activity-listener methods track the current
 * activity, which showProgress and the pay plugin use. setOnResponseListener must be called before
 * answers arrive, because the handlers call the listener directly.
 */
package com.selvora.game.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvora.game.sdk.base.IActivityListener;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.net.RequestCallback;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.game.sdk.net.model.LoginResultBean;
import com.selvora.game.sdk.plugin.PluginEventHandler;
import com.selvora.mobile.utils.YJDownloadApk;
import com.selvora.theme.ThemeController;
import com.selvora.theme.YJThemeFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub for the server's answers that change the SDK's state: login type, login, pay types and
 * orders. It tells the presenter and the game, and shows the progress dialog.
 */
class SDKRequestCallback implements RequestCallback, IActivityListener {
    static final int PAY_FAILED = -1;
    private static final int LOGIN_TYPE_UNKNOWN = -1;

    interface OnResponseListener {
        void onLoginTypeResponse(int loginType);

        void onTokenResponse(YJToken token);

        void onPayTypeResponse(boolean success, YJPayParams payParams);

        void onCreateOrderResponse(String orderId);
    }

    private final IPresenter presenter;
    private YJAPI.SDKCallBack sdkCallback;
    private OnResponseListener responseListener;
    private Activity activity;
    private Dialog progress;
    private boolean h5SDK;
    /**
     * Stays LOGIN_TYPE_UNKNOWN until the first good getLoginType answer, and that first answer is
     * what reports init to the game.
     */
    private int loginType = LOGIN_TYPE_UNKNOWN;
    private YJPayParams currentPayParams;

    SDKRequestCallback(IPresenter presenter) {
        this.presenter = presenter;
    }

    void setSDKCallback(YJAPI.SDKCallBack callback) {
        this.sdkCallback = callback;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    void setOnResponseListener(OnResponseListener listener) {
        this.responseListener = listener;
    }

    void useH5SDK(boolean useH5SDK) {
        this.h5SDK = useH5SDK;
    }

    int getLoginType() {
        return loginType;
    }

    boolean isUnknownLoginType() {
        return loginType == LOGIN_TYPE_UNKNOWN;
    }

    /**
     * Must be set before getPayType and createOrder answers arrive, because the pay handlers read
     * it rather than the params posted with the request.
     */
    void setCurrentPayParams(YJPayParams params) {
        this.currentPayParams = params;
    }

    IActivityListener getActivityListener() {
        return this;
    }

    @Override
    public void onRequestFinished(String flag, Object result) {
        // Each result is cast to the type the connector parses that flag into. A null result
        // passes the cast unchanged, and each handler tests for it.
        switch (flag) {
            case "getLoginType":
                onLoginType((BaseResultBean<?>) result);
                break;
            case "login":
                onLogin((LoginResultBean) result);
                break;
            case "getPayType":
                onPayType((BaseResultBean<?>) result);
                break;
            case "createOrder":
                onCreateOrder((BaseResultBean<?>) result);
                break;
            default:
                break;
        }
    }

    private void onLoginType(BaseResultBean<?> result) {
        // first is read before loginType changes, so init is reported only once. A good answer has
        // ret 1 and numeric data: data 2.0 sets loginType to 2. A failed first answer reports init
        // code 0, while a failed later answer is ignored and the old type stays.
        boolean first = isUnknownLoginType();
        if (result != null && result.ret == 1 && result.data instanceof Number) {
            loginType = ((Number) result.data).intValue();
            responseListener.onLoginTypeResponse(loginType);
            if (first) {
                // The presenter is told the game is activated before the game hears code 1. A game
                // that logs in from onInitResult, as the example does, therefore does so after
                // activation.
                presenter.onGameActivated();
                if (sdkCallback != null) {
                    sdkCallback.onInitResult(1);
                }
            }
        } else if (first && sdkCallback != null) {
            sdkCallback.onInitResult(0);
        }
    }

    private void onLogin(LoginResultBean result) {
        // A failed or missing login answer changes no state and calls neither the game nor the
        // listener.
        if (result == null || result.ret != 1) {
            return;
        }
        presenter.setUserInfo(result);
        presenter.setSessionId(result.getSessionid());
        // uid is parsed as a decimal long, so the server must send digits.
        YJToken token = new YJToken(true, Long.parseLong(result.getUid()), result.getUname(), result.getToken());
        presenter.setToken(token);
        YJDownloadApk.getInstance().setIsTransfer(result.getIsTransfer());
        YJDownloadApk.getInstance().setIsForce(result.getIsForce());
        if (sdkCallback != null) {
            sdkCallback.onLoginResult(token);
        }
        // The game's callback runs before the response listener.
        responseListener.onTokenResponse(token);
    }

    private void onPayType(BaseResultBean<?> result) {
        // Success needs ret 1 and a JSON array in data. Each element is read as a number, so [1.0,
        // 3.0] stores payTypes [1, 3] in the presenter's extra bundle.
        boolean success = result != null && result.ret == 1 && result.data instanceof List;
        if (success) {
            ArrayList<Integer> types = new ArrayList<>();
            for (Object type : (List<?>) result.data) {
                types.add(((Number) type).intValue());
            }
            presenter.getExtra().putIntegerArrayList("payTypes", types);
        }
        // The listener hears the outcome, with the saved pay params, either way; a failure then
        // also runs payFailed, which reports -1 to the game.
        responseListener.onPayTypeResponse(success, currentPayParams);
        if (!success) {
            payFailed();
        }
    }

    private void onCreateOrder(BaseResultBean<?> result) {
        // Any missing piece is a pay failure, including pay params that were never set. data is
        // turned into the order id with String.valueOf, whatever JSON type it had.
        if (result == null || result.ret != 1 || result.data == null || currentPayParams == null) {
            payFailed();
            return;
        }
        String orderId = String.valueOf(result.data);
        responseListener.onCreateOrderResponse(orderId);
        // The pay plugin gets the saved pay params copied into SDKOrderParams together with the
        // new order id.
        PluginEventHandler.start().event().pay(activity, new SDKOrderParams(currentPayParams, orderId));
    }

    private void payFailed() {
        // A null order id tells the listener the order failed.
        responseListener.onCreateOrderResponse(null);
        if (sdkCallback != null) {
            sdkCallback.onPayResult(PAY_FAILED);
        }
    }

    void showProgress(Activity activity, String text) {
        setActivity(activity);
        showProgress(text);
    }

    /** A small dialog drawn with the theme's icon, background and text colour. */
    void showProgress(String text) {
        // Any open dialog is closed first, so at most one progress dialog exists; without a live
        // activity nothing is shown.
        dismissProgress();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ThemeController theme = YJThemeFactory.get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 30, 40, 30);
        layout.setBackgroundResource(theme.getProgressBackground());
        ImageView icon = new ImageView(activity);
        icon.setImageResource(theme.getProgressIcon());
        layout.addView(icon);
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setPadding(20, 0, 0, 0);
        textView.setTextColor(activity.getResources().getColor(theme.getProgressTextColor()));
        layout.addView(textView);
        progress = new Dialog(activity);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setContentView(layout);
        // Not cancelable, so it closes only when a request finishes and dismisses it, or when the
        // tracked activity is destroyed.
        progress.setCancelable(false);
        progress.show();
    }

    void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    @Override
    public void onCreate(Activity activity) {
        // onCreate and onResume both make the given activity the one used for dialogs and for the
        // pay plugin.
        setActivity(activity);
    }

    @Override
    public void onResume(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Only the tracked activity clears state; destroying any other activity leaves the dialog
        // and the reference alone.
        if (activity == this.activity) {
            dismissProgress();
            this.activity = null;
        }
    }
}
