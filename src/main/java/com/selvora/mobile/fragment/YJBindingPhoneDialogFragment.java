/*
 * Collects a phone number and SMS code to bind the phone to the account. The code button checks
 * the number, starts the resend countdown and sends action 206. The submit button checks both
 * fields and sends action 207. Replies arrive in notifyDataChanged, which re-enables the code
 * button when sending failed and closes the form once binding succeeds.
 */
package com.selvora.mobile.fragment;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvora.common.StringUtils;
import com.selvora.mobile.dialog.YJBaseDialog;

/**
 * Binds a phone to the account: SMS code (action 206), then bind (action 207).
 */
public class YJBindingPhoneDialogFragment extends YJBaseDialogFragment {

    private EditText etPhone;
    private EditText etCode;
    private TextView btnCode;
    /**
     * Holds the timer returned by the latest YJBaseDialog.codeCountdown call; it is replaced on
     * every state change and cancelled in onDestroyView.
     */
    private CountDownTimer timer;

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_bind_phone");
    }

    @Override
    protected void setupView(View view) {
        etPhone = view.findViewById(loadId("gr_register_phone"));
        etCode = view.findViewById(loadId("gr_register_code"));
        btnCode = view.findViewById(loadId("gr_register_getcode"));
        btnCode.setOnClickListener(v -> {
            String phone = checkedPhone();
            if (phone != null) {
                // The countdown starts before the request goes out, and a failed 206 reply undoes
                // it in notifyDataChanged.
                updateCodeState(false);
                sendAction(206, YJBaseDialog.stringArgs("phone", phone));
            }
        });
        view.findViewById(loadId("gr_register_submit")).setOnClickListener(v -> {
            String phone = checkedPhone();
            String code = etCode.getText().toString().trim();
            // The phone is checked first, so an empty code is reported only once the number is
            // valid.
            if (phone == null) {
                return;
            }
            if (TextUtils.isEmpty(code)) {
                toast("验证码不能为空");
            } else {
                sendAction(207, YJBaseDialog.stringArgs("phone", phone, "code", code));
            }
        });
    }

    /** The phone typed, or null after toasting why it is not usable. */
    private String checkedPhone() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast("手机号码不能为空");
        } else if (!StringUtils.isPhone(phone)) {
            toast("手机号码格式错误");
        } else {
            return phone;
        }
        return null;
    }

    private void updateCodeState(boolean enabled) {
        timer = YJBaseDialog.codeCountdown(timer, btnCode, loadString("yj_get_verification_code_text"), loadString("yj_retry_interval_text"), enabled);
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        // A failed code request restores the button, and the reply still falls through to the base
        // handler.
        if (action == 206 && !YJBaseDialog.isSuccess(data)) {
            updateCodeState(true);
        } else if (action == 207 && YJBaseDialog.isSuccess(data)) {
            toast("绑定成功");
            close();
            // A successful bind skips the base handler; every other reply, including a successful
            // 206, reaches it.
            return;
        }
        super.notifyDataChanged(action, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
    }
}
