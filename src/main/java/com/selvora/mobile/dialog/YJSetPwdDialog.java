/*
 * Takes a new password for the given account name, checks its length and sends it with the name as
 * action 204. Success toasts and closes; anything else gets the base handling.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvora.common.ToastUtils;

/**
 * Sets a new password for an account found by phone (action 204).
 */
public class YJSetPwdDialog extends YJBaseDialog {

    private final String uname;
    private EditText etPassword;

    public YJSetPwdDialog(Activity activity, String uname) {
        super(activity);
        this.uname = uname;
        setShowCloseButton(true);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_set_pwd");
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_title_set_pwd_text"));
        TextView tvAccount = contentView.findViewById(loadId("yj_set_pwd_account"));
        // The account is only shown, not editable; 204 always carries the name passed to the
        // constructor.
        tvAccount.setText(String.format(getString("yj_account_text"), uname));
        etPassword = contentView.findViewById(loadId("yj_set_pwd_password"));
        contentView.findViewById(loadId("yj_set_pwd_submit")).setOnClickListener(v -> {
            String password = etPassword.getText().toString();
            if (checkPassword(password)) {
                sendAction(204, stringArgs("account", uname, "password", password));
            }
        });
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        if (action == 204 && isSuccess(data)) {
            ToastUtils.toastShow(getContext(), "密码设置成功");
            // close dismisses only this dialog; a parent set with setParentContainer stays open.
            close();
        } else {
            super.notifyDataChanged(action, data);
        }
    }
}
