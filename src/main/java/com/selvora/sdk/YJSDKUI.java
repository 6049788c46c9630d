/*
 * Declares the calls a plugin makes to open the SDK's dialogs and fragments. Each call takes the
 * Activity to show on. Ten of the fourteen also take an IActionContainer parent, and the welcome,
 * login, account, tip and real-name screens take a listener. The interface holds no state and sets
 * no order of calls.
 */
package com.selvora.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.dialog.YJWelcomeDialog;
import com.selvora.mobile.fragment.IDismissListener;

import java.util.List;

/**
 * The screens a plugin opens.
 */
public interface YJSDKUI {
    void showWelcomeDialog(Activity activity, YJWelcomeDialog.OnLoginClickListener listener);

    void showLoginDialog(Activity activity, String account, String password, boolean isAuto, List<AccountInfo> list,
                         YJLoginDialog.OnClickLoginListener clickListener, IActionContainer parent);

    void showAccountDialog(Activity activity, String account, String password, DialogInterface.OnDismissListener listener);

    void showTipDialog(Activity activity, String msg, String okText, String closeText, DialogInterface.OnClickListener okListener);

    /**
     * There are two overloads for the real-name screen. This one takes a button value and a
     * cancelable flag directly, and the next takes a Bundle of arguments instead. Both take the
     * isGp flag, a dismiss listener and a parent.
     */
    void showRealNameFragment(Activity activity, int button, boolean cancelable, boolean isGp, IDismissListener listener, IActionContainer parent);

    void showRealNameFragment(Activity activity, Bundle arguments, boolean isGp, IDismissListener listener, IActionContainer parent);

    void showBindPhoneFragment(Activity activity, Bundle arguments, IActionContainer parent);

    void showModifyPasswordFragment(Activity activity, IActionContainer parent);

    void showRegisterAgreementDialog(Activity activity, String url);

    void showRegisterDialog(Activity activity, int pattern, IActionContainer parent);

    void showSetPasswordDialog(Activity activity, IActionContainer parent, String uname);

    void showForgetPwdDialog(Activity activity, IActionContainer parent);

    void showFindPwdDialog(Activity activity, IActionContainer parent);

    void showBoundAccountListDialog(Activity activity, String phone, IActionContainer parent);
}
