/*
 * Greets the account held by YJAPI and offers two buttons, enter and switch. Both dismiss the
 * dialog first and then tell the OnLoginClickListener which one was chosen; with no listener set,
 * a tap only closes the dialog.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.net.model.AccountInfo;

/**
 * Greets the saved account: enter logs in with it, switch opens the login dialog.
 */
public class YJWelcomeDialog extends YJBaseDialog {

    private OnLoginClickListener loginClickListener;

    /**
     * Each call builds a new dialog; no instance is kept.
     */
    public static YJWelcomeDialog getInstance(Activity activity) {
        return new YJWelcomeDialog(activity);
    }

    private YJWelcomeDialog(Activity activity) {
        super(activity);
        // Not cancelable, so the back key and outside taps can't close it, and neither title-bar
        // button is turned on; the player has to pick one of the two buttons.
        setCancelable(false);
    }

    public void setLoginClickListener(OnLoginClickListener listener) {
        loginClickListener = listener;
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_welcome");
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_title_welcome_text"));
        AccountInfo account = YJAPI.getInstance(mContext).getAccount();
        TextView tvWelcome = contentView.findViewById(loadId("yj_welcome_text"));
        // With no saved account the format gets an empty name instead of failing.
        tvWelcome.setText(String.format(getString("yj_welcome_text"), account == null ? "" : account.getName()));
        contentView.findViewById(loadId("yj_welcome_enter")).setOnClickListener(v -> {
            dismiss();
            if (loginClickListener != null) {
                loginClickListener.onEnter(this);
            }
        });
        contentView.findViewById(loadId("yj_welcome_switch")).setOnClickListener(v -> {
            dismiss();
            if (loginClickListener != null) {
                loginClickListener.onSwitchAccount(this);
            }
        });
    }

    public interface OnLoginClickListener {
        void onEnter(YJWelcomeDialog dialog);

        void onSwitchAccount(YJWelcomeDialog dialog);
    }
}
