/*
 * Checks an account name and password locally and sends them as action 201. The register base
 * closes this screen and its parent when 201 succeeds, and the dialog base toasts a refusal.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.selvora.common.ToastUtils;

/**
 * Registers an account name (6-20 characters) with a password.
 */
public class YJRegisterByAccountDialog extends YJBaseRegisterDialog {

    private EditText etAccount;
    private EditText etPassword;

    public YJRegisterByAccountDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentLayoutId() {
        // The theme picks the layout for the by-account pattern, so its views must carry the
        // gr_register ids that setupView looks up.
        return loadLayout(getSDKTheme().registerLayout(YJLoginDialog.REG_PATTERN_BY_ACCOUNT));
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_title_register_account_text"));
        etAccount = contentView.findViewById(loadId("gr_register_account"));
        etPassword = contentView.findViewById(loadId("gr_register_password"));
        contentView.findViewById(loadId("gr_register_submit")).setOnClickListener(v -> submit());
    }

    private void submit() {
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString();
        // The length is counted after trimming and must be from 6 to 20 inclusive: "  abc  "
        // counts 3 and fails, while a 20-character name passes.
        if (account.length() < 6 || account.length() > 20) {
            ToastUtils.toastShow(getContext(), String.format(getString("yj_grAcount_check"), 6, 20));
        } else if (checkPassword(password)) {
            sendAction(201, stringArgs("account", account, "password", password));
        }
    }
}
