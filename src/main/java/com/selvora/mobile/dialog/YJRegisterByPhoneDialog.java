/*
 * Validates a phone number, then either requests an SMS code (203) or registers with phone, code
 * and password (202), all from one onClick. The code button locks into a 60 s countdown as soon as
 * it is tapped and unlocks early if the 203 answer is refused; dismiss stops the countdown.
 * Subclasses change the layout through getContentLayoutId and onCreateView, and the actions
 * through sendReqVerificationCode and sendRegAction.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvora.common.StringUtils;
import com.selvora.common.ToastUtils;

/**
 * Registers with a phone, an SMS code and a password. Subclasses swap the actions and the layout;
 * a layout without the password field sends an empty password.
 */
public class YJRegisterByPhoneDialog extends YJBaseRegisterDialog implements View.OnClickListener {

    /**
     * Null when the layout has no account-register link; no click listener is attached then.
     */
    protected View viewRegAccount;//账号注册
    private EditText etPhone;
    private EditText etCode;
    private EditText etPassword;
    private TextView btnCode;
    private CountDownTimer timer;

    public YJRegisterByPhoneDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_register_phone");
    }

    @Override
    protected void setupView(View contentView) {
        // Delegates to onCreateView, the hook that subclasses override to wire their own layout.
        onCreateView(contentView);
    }

    protected void onCreateView(View contentView) {
        setTitleText(loadString("yj_title_register_phone_text"));
        etPhone = contentView.findViewById(loadId("gr_register_phone"));
        etCode = contentView.findViewById(loadId("gr_register_code"));
        etPassword = contentView.findViewById(loadId("gr_register_password"));
        btnCode = contentView.findViewById(loadId("gr_register_getcode"));
        btnCode.setOnClickListener(this);
        contentView.findViewById(loadId("gr_register_submit")).setOnClickListener(this);
        viewRegAccount = contentView.findViewById(loadId("gr_register_account_link"));
        if (viewRegAccount != null) {
            viewRegAccount.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Checked before the phone is read, so the link works with an empty or malformed phone.
        if (v == viewRegAccount) {
            dismiss();
            Bundle bundle = new Bundle();
            bundle.putInt("ActionCode.Argument.regPattern", YJLoginDialog.REG_PATTERN_BY_ACCOUNT);
            // Dismisses first, then hands the switch to by-account registration to the listener
            // through action 107.
            sendAction(107, bundle);
            return;
        }
        String phone = etPhone.getText().toString().trim();
        // Both the code button and submit pass these two phone checks before anything is sent.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.toastShow(getContext(), "手机号码不能为空");
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.toastShow(getContext(), "手机号码格式错误");
        } else if (v == btnCode) {
            // Locked before the request goes out, so a second tap can't send another 203 while the
            // first is pending.
            updateCodeState(false);
            sendReqVerificationCode(phone);
        } else {
            String code = etCode.getText().toString().trim();
            String password = etPassword == null ? "" : etPassword.getText().toString();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShow(getContext(), "验证码不能为空");
            } else if (etPassword == null || checkPassword(password)) {
                sendRegAction(phone, code, password);
            }
        }
    }

    protected void sendReqVerificationCode(String phone) {
        sendAction(203, stringArgs("phone", phone));
    }

    protected void sendRegAction(String phone, String code, String password) {
        sendAction(202, stringArgs("phone", phone, "code", code, "password", password));
    }

    /** true: the code button is usable again; false: it waits out a 60 s countdown. */
    protected void updateCodeState(boolean enabled) {
        // Each call cancels the running timer and stores the new one, or null when re-enabling.
        timer = codeCountdown(timer, btnCode, loadString("yj_get_verification_code_text"), getString("yj_retry_interval_text"), enabled);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops ticks that would otherwise keep editing the button after the dialog is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        // Only a refused 203 unlocks the button early; a successful one leaves the countdown
        // running, so no new code can be asked for within 60 s.
        if (action == 203 && !isSuccess(data)) {
            updateCodeState(true);
        }
        // The register base then closes on a successful 201 or 202, and the dialog base toasts any
        // refusal.
        super.notifyDataChanged(action, data);
    }
}
