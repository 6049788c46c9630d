/*
 * Shows a new account's name and password, each filled into its own format string, with one button
 * that dismisses the dialog. No actions are sent, so nothing answers this screen.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a new account's name and password so the player can note them.
 */
public class YJAccountShowDialog extends YJBaseDialog {

    private final String account;
    private final String password;

    public YJAccountShowDialog(Activity activity, String account, String password) {
        super(activity);
        this.account = account;
        this.password = password;
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_account_show");
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_title_account_show_text"));
        TextView tvAccount = contentView.findViewById(loadId("yj_show_account"));
        // The format string takes the account as its one argument; the password is filled into
        // yj_password_text the same way on the next field.
        tvAccount.setText(String.format(getString("yj_account_text"), account));
        TextView tvPassword = contentView.findViewById(loadId("yj_show_password"));
        tvPassword.setText(String.format(getString("yj_password_text"), password));
        // No close flag is set and no back listener is attached, so the title bar shows neither
        // button and this OK button is the screen's own way out.
        contentView.findViewById(loadId("yj_show_ok")).setOnClickListener(v -> dismiss());
    }
}
