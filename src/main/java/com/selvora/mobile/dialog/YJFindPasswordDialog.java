/*
 * Runs a password-recovery step: the user enters a phone number, requests a verification code,
 * then submits the code. Clicks are checked locally, then sent with sendAction as numbered actions
 * whose Bundle carries the phone and code. Results come back through notifyDataChanged under the
 * same action codes. A countdown locks the code button after each request and is cancelled on a
 * failed request or on dismiss. The phone sent at submit time is kept in checkedPhone for the step
 * after a successful check.
 */
package com.selvora.mobile.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvora.common.StringUtils;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.net.model.LoginBaseResultBean;

public class YJFindPasswordDialog extends YJBaseDialog implements View.OnClickListener {

    private View viewCustomer;
    private EditText etPhone;
    private EditText etCode;
    private TextView btnCode;
    private View btnBack;
    private Button btnConfirm;
    /**
     * Set on each confirm click just before action 209 is sent, and read back only when the 209
     * result succeeds.
     */
    private String checkedPhone;

    public YJFindPasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout(getSDKTheme().findPwdLayout());
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_title_find_pwd_text"));

        viewCustomer = contentView.findViewById(loadId("gr_online_service_forgetpwd"));
        etPhone = contentView.findViewById(loadId("gr_forgetpwd_phone_dialog"));
        etCode = contentView.findViewById(loadId("gr_code_forgetpwd_dialog"));
        // btnBack comes from the base dialog's left-button id and may be absent from this layout,
        // hence the null check below.
        btnBack = contentView.findViewById(getLeftButtonId());
        btnCode = contentView.findViewById(loadId("gr_getcode_forgetpwd_dialog"));
        btnConfirm = contentView.findViewById(loadId("gr_account_forgetpwd_log_dialog"));

        viewCustomer.setOnClickListener(this);
        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }
        btnCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        showLogo(!isHideLogo());
        applyDialogCompat();
    }

    @Override
    public void onClick(View v) {
        // Customer and back clicks are handled first; the code and confirm buttons both need the
        // trimmed phone, so it is read once for them.
        if (v == viewCustomer) {
            showCustomerDialog();
        }
        else if (v == btnBack) {
            dismiss();
            YJLoginDialog.getInstance(getActivity()).show();
        }
        else {
            String phone = etPhone.getText().toString().trim();
            if (v == btnCode) {
                if(!checkPhone(phone)) {
                    return;
                }
                // Countdown and disabled button start before the request is sent; a failed 216
                // result in notifyDataChanged undoes both.
                timer.start();
                btnCode.setEnabled(false);
                etCode.setFocusableInTouchMode(true);
                etCode.requestFocus();

                Bundle bundle = new Bundle();
                bundle.putString("ActionCode.Argument.phone", phone);
                sendAction(216, bundle);
            }
            // Confirm checks the phone again rather than trusting an earlier code request, then
            // rejects an empty code before anything is sent.
            if (v == btnConfirm) {
                String code = etCode.getText().toString().trim();
                if(!checkPhone(phone)) {
                    return;
                }
                if(TextUtils.isEmpty(code)) {
                    ToastUtils.toastShow(getContext(), "验证码不能为空");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("ActionCode.Argument.phone", phone);
                bundle.putString("ActionCode.Argument.code", code);
                checkedPhone = phone;
                sendAction(209, bundle);
            }
        }
    }

    /**
     * Shows a toast and returns false for an empty phone or one StringUtils.isPhone rejects;
     * callers then return without sending.
     */
    private boolean checkPhone(String phone) {
        if(TextUtils.isEmpty(phone)) {
            ToastUtils.toastShow(getContext(), "手机号码不能为空");
            return false;
        }
        if(!StringUtils.isPhone(phone)) {
            ToastUtils.toastShow(getContext(), "手机号码格式错误");
            return false;
        }
        return true;
    }


    /**
     * 获取验证码后的倒计时
     */
     CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds left over a 60 s run in 1 s ticks, e.g. 59999
            // ms remaining shows 59.
            btnCode.setText(String.format(getString("yj_retry_interval_text"), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Restores the button to its pre-request state, the same reset the failed 216 branch
            // performs.
            btnCode.setEnabled(true);
            btnCode.setText(loadString("yj_get_verification_code_text"));
        }
    } ;

    @Override
    public void dismiss() {
        super.dismiss();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        // The cast runs before the switch, so data must be a LoginBaseResultBean or null for every
        // action; null or any ret other than 1 counts as failure.
        LoginBaseResultBean resultBean = (LoginBaseResultBean) data;

        switch (action) {
            case 209: {
                // A failed check does nothing here: the dialog stays open with no message.
                if(resultBean != null && resultBean.ret == 1) {
                    ToastUtils.toastShow(getContext(), "验证成功");

                    Bundle bundle = new Bundle();
                    // The phone whose code was checked, even if the field changed meanwhile.
                    bundle.putString("ActionCode.Argument.phone", checkedPhone);
                    sendAction(114, bundle);

                    close();
                }
                break;
            }
            case 216: {
                if(resultBean != null && resultBean.ret == 1) {
                    ToastUtils.toastShow(getContext(), "验证码已发送");
                } else {
                    // 验证码发送失败取消倒计时
                    timer.cancel();
                    btnCode.setEnabled(true);
                    btnCode.setText(loadString("yj_get_verification_code_text"));
                }
                break;
            }
        }
    }

}
