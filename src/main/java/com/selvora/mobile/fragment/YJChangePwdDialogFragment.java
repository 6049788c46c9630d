/*
 * Checks the new password's length, then sends the old and new passwords as action 205. It closes
 * itself once the reply reports success, and all other replies go to the base handler.
 */
package com.selvora.mobile.fragment;

import android.view.View;
import android.widget.EditText;

import com.selvora.mobile.dialog.YJBaseDialog;

/**
 * Changes the password: old and new (action 205).
 */
public class YJChangePwdDialogFragment extends YJBaseDialogFragment {

    private EditText etOld;
    private EditText etNew;

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_change_pwd");
    }

    @Override
    protected void setupView(View view) {
        etOld = view.findViewById(loadId("yj_change_old"));
        etNew = view.findViewById(loadId("yj_change_new"));
        view.findViewById(loadId("yj_change_submit")).setOnClickListener(v -> {
            String password = etNew.getText().toString();
            // Only the new password is checked, without trimming, and it needs at least 6
            // characters; the old one is sent as typed, even when empty.
            if (password.length() < 6) {
                toast(String.format(loadString("yj_password_null"), 6));
            } else {
                sendAction(205, YJBaseDialog.stringArgs("oldPassword", etOld.getText().toString(), "password", password));
            }
        });
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        if (action == 205 && YJBaseDialog.isSuccess(data)) {
            toast("密码修改成功");
            close();
        } else {
            super.notifyDataChanged(action, data);
        }
    }
}
