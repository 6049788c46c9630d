/*
 * Offers two ways to recover a password: by phone, which sends 212 and closes this screen, or
 * customer service, which opens the contact dialog on top while this one stays.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.view.View;

/**
 * Lets the player find a password by phone (action 212) or through customer service.
 */
public class YJForgetPwdDialog extends YJBaseDialog {

    public YJForgetPwdDialog(Activity activity) {
        super(activity);
        setShowCloseButton(true);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_forget_pwd");
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_title_forget_pwd_text"));
        contentView.findViewById(loadId("yj_forget_by_phone")).setOnClickListener(v -> {
            sendAction(212, null);
            dismiss();
        });
        // showCustomerDialog passes no contact, so the new dialog fetches it itself with action
        // 119.
        contentView.findViewById(loadId("yj_forget_customer")).setOnClickListener(v -> showCustomerDialog());
    }
}
