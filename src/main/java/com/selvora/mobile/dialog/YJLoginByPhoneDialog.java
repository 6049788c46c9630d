/*
 * Reuses the phone-and-code form of YJRegisterByPhoneDialog for phone login by overriding its two
 * send hooks, so a code request emits action 219 and submission emits action 218. Results arrive
 * in notifyDataChanged, which handles those two codes and then passes every action on to the
 * parent.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.net.model.LoginBaseResultBean;
import com.selvora.mobile.utils.YJDownloadApk;

public class YJLoginByPhoneDialog extends YJRegisterByPhoneDialog {

    private TextView kefuView;

    public YJLoginByPhoneDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout(getSDKTheme().registerLayout(102));
    }

    @Override
    protected void onCreateView(View contentView) {
        // The parent is set up first so inherited views such as viewRegAccount exist before this
        // step hides them.
        super.onCreateView(contentView);
        setTitleText(loadString("hx_phone_login"));

        // Any exception from the lookup leaves kefuView null, which skips the block below.
        try {
            kefuView = contentView.findViewById(loadId("gr_tv_register_kefu"));
        } catch (Exception e) {
        }

        // Only when isTransfer(false) holds and the view exists is it shown, the account entry
        // hidden, and its click sent as action 119 with no Bundle.
        if (YJDownloadApk.getInstance().isTransfer(false) && kefuView != null) {
            kefuView.setVisibility(View.VISIBLE);
            if (viewRegAccount != null) {
                viewRegAccount.setVisibility(View.GONE);
            }

            kefuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAction(119, null);
                }
            });
        }
    }

    @Override
    protected void sendReqVerificationCode(String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("ActionCode.Argument.phone", phone);
        sendAction(219, bundle);

    }

    @Override
    protected void sendRegAction(String phone, String code, String password) {
        Bundle bundle = new Bundle();
        bundle.putString("ActionCode.Argument.phone", phone);
        bundle.putString("ActionCode.Argument.code", code);
        sendAction(218, bundle);
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        switch (action) {
            case 218:
                // 登录结果返回后关闭窗口
                closeWithParent();
                break;
            case 219: {
                LoginBaseResultBean resultBean = (LoginBaseResultBean) data;
                if (resultBean != null && resultBean.ret == 1) {
                    ToastUtils.toastShow(getContext(), "验证码已发送");
                } else {
                    // 验证码发送失败取消倒计时
                    updateCodeState(true);
                }
                break;
            }
        }
        // Runs after the cases above for every action, 218 and 219 included, so the parent still
        // sees each result.
        super.notifyDataChanged(action, data);
    }
}
