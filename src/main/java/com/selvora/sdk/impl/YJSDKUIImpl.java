/*
 * Implements YJSDKUI by building, configuring and showing the SDK's account, login, registration
 * and password dialogs and fragments. Most show methods attach the owner's action listener and the
 * parent container before calling show. The real-name, bind-phone and modify-password entries
 * depend on getGameViewType. For type 1 they open a standalone dialog fragment, and otherwise they
 * send the shared inner-view operator to a view code and set page index 10009. The real-name entry
 * also opens the fragment whenever the user is not logged in. Login dialogs are always built on
 * the UI thread through loginStart.
 */
package com.selvora.sdk.impl;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.selvora.game.sdk.base.BaseUI;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.mobile.dialog.YJAccountShowDialog;
import com.selvora.mobile.dialog.YJBaseRegisterDialog;
import com.selvora.mobile.dialog.YJBoundAccountDialog;
import com.selvora.mobile.dialog.YJFindPasswordDialog;
import com.selvora.mobile.dialog.YJForgetPwdDialog;
import com.selvora.mobile.dialog.YJLoginByPhoneDialog;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.dialog.YJRegisterByAccountDialog;
import com.selvora.mobile.dialog.YJRegisterByPhoneDialog;
import com.selvora.mobile.dialog.YJSetPwdDialog;
import com.selvora.mobile.dialog.YJWelcomeDialog;
import com.selvora.mobile.fragment.IDismissListener;
import com.selvora.mobile.fragment.YJBindingPhoneDialogFragment;
import com.selvora.mobile.fragment.YJChangePwdDialogFragment;
import com.selvora.mobile.fragment.YJFcmDialogFragment;
import com.selvora.mobile.fragment.YJRegisterAgreementDialogFragment;
import com.selvora.mobile.utils.YJDownloadApk;
import com.selvora.mobile.utils.YJSharePreferences;
import com.selvora.mobile.widget.YJInnerViewOperator;
import com.selvora.sdk.YJSDKUI;

import java.util.List;

public class YJSDKUIImpl extends BaseUI implements YJSDKUI {
    public YJSDKUIImpl(IPresenter presenter) {
        super(presenter);
    }

    @Override
    public void showWelcomeDialog(Activity activity, YJWelcomeDialog.OnLoginClickListener listener) {
        YJWelcomeDialog welcomeDialog = YJWelcomeDialog.getInstance(activity);
        // Set before show so the caller's listener receives the login click.
        welcomeDialog.setLoginClickListener(listener);
        welcomeDialog.setActionListener(getOwnerActionListener());
        welcomeDialog.show();
    }

    @Override
    public void showLoginDialog(Activity activity, final String account, final String password, final boolean isAuto, final List<AccountInfo> list, final YJLoginDialog.OnClickLoginListener clickListener, final IActionContainer parent) {
        // Every branch calls loginStart. The only difference is a toast, shown when there is no
        // saved account and WRITE_EXTERNAL_STORAGE is not granted, which says the account and
        // password can't be saved as a screenshot.
        if (list != null && list.size() > 0) {
            loginStart(activity, account, password, isAuto, list, clickListener, parent);
        } else if (iPresenter.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loginStart(activity, account, password, isAuto, list, clickListener, parent);
        } else {
            showToast(activity, "无法截图保存您的账号密码，请自行保存");
            loginStart(activity, account, password, isAuto, list, clickListener, parent);
        }
    }

    private void loginStart(final Activity activity, final String account, final String password, final boolean isAuto, final List<AccountInfo> list, final YJLoginDialog.OnClickLoginListener clickListener, final IActionContainer parent) {
        // Runs on the UI thread so that callers on other threads can open the dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YJLoginDialog dialog = YJLoginDialog.getInstance(activity);
                dialog.setAccountText(account);
                dialog.setPasswordText(password);
                dialog.setOnClickLogin(clickListener);
                dialog.setAuto(isAuto);
                dialog.setList(list);
                // Comes from getDefaultRegPattern, so a subclass can change the default without
                // overriding this method.
                dialog.setDefaultRegPattern(getDefaultRegPattern());
                dialog.setCanRegister(iPresenter.getSDKConfig().isAllowRegister());
                // The close button is hidden only when the meta-data value equals 1; any other
                // value shows it.
                dialog.setShowCloseButton(iPresenter.getMetaData().getInt("YJSDK_LOGIN_CLOSE_HIDE") != 1);
                dialog.setActionListener(getOwnerActionListener());
                dialog.setParentContainer(parent);
                dialog.show();
            }
        });

    }

    /**
     * 102 selects the phone-login branch of showRegisterDialog.
     */
    protected int getDefaultRegPattern() {
        return 102;
    }

    @Override
    public void showAccountDialog(Activity activity, String account, String password, DialogInterface.OnDismissListener listener) {
        YJAccountShowDialog dialog = new YJAccountShowDialog(activity, account, password);
        dialog.setActionListener(getOwnerActionListener());
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    @Override
    public void showTipDialog(Activity activity, String msg, String okText,
                              String closeText, DialogInterface.OnClickListener okListener) {
        // No title and no close-button listener; only the ok button carries a callback.
        showDialog(activity, null, msg, okText, okListener, closeText, null, null);
    }

    @Override
    public void showRealNameFragment(Activity activity, int button, boolean cancelable,
                                     boolean isGp, IDismissListener listener, IActionContainer parent) {
        // Packs both values under the same keys that the Bundle overload reads, so both entry
        // points share one path.
        Bundle bundle = new Bundle();
        bundle.putInt("ActionCode.Argument.button", button);
        bundle.putBoolean("ActionCode.Argument.cancelable", cancelable);
        showRealNameFragment(activity, bundle, isGp, listener, parent);
    }

    @Override
    public void showRealNameFragment(Activity activity, Bundle arguments, boolean isGp, IDismissListener listener, IActionContainer parent) {
        // Defaults apply when arguments is null or a key is absent: no button value (-1) and
        // cancelable.
        int button = -1;
        boolean cancelable = true;
        if (arguments != null) {
            button = arguments.getInt("ActionCode.Argument.button", -1);
            cancelable = arguments.getBoolean("ActionCode.Argument.cancelable", true);
        }
        // Example: a logged-in user with view type 0 gets the inner view 600 and the yj_jump_fcm
        // preference set to true; a logged-out user gets the dialog fragment whatever the view
        // type.
        if (getGameViewType() == 1 || !iPresenter.isLogged()) {
            YJFcmDialogFragment df = new YJFcmDialogFragment();
            // The original bundle, possibly null, is passed on as well as the parsed values.
            df.setArguments(arguments);
            df.setDialogArguments(cancelable, button, isGp);
            df.setCloseListener(listener);
            df.setActionListener(getOwnerActionListener());
            df.setParentContainer(parent);
            df.show(activity);
        } else {
            YJSharePreferences.save(activity, "yj_jump_fcm", true);
            YJInnerViewOperator.getInstance().toShowView(activity, -1, 600, null);
            YJInnerViewOperator.getInstance().setPageIndex(10009);
        }
    }

    @Override
    public void showBindPhoneFragment(Activity activity, Bundle arguments, IActionContainer parent) {
        if (getGameViewType() == 1) {
            YJBindingPhoneDialogFragment df = new YJBindingPhoneDialogFragment();
            if (arguments != null) {
                // Arguments are attached only when given, so a null bundle leaves the fragment's
                // arguments unset.
                df.setArguments(arguments);
            }
            df.setActionListener(getOwnerActionListener());
            df.setParentContainer(parent);
            df.show(activity);
        } else {
            // Unlike the real-name path, this branch does not check the login state and saves no
            // preference.
            YJInnerViewOperator.getInstance().toShowNextView(603, null);
            YJInnerViewOperator.getInstance().setPageIndex(10009);
        }
    }

    @Override
    public void showModifyPasswordFragment(Activity activity, IActionContainer parent) {
        if (getGameViewType() == 1) {
            YJChangePwdDialogFragment df = new YJChangePwdDialogFragment();
            df.setActionListener(getOwnerActionListener());
            df.setParentContainer(parent);
            df.show(activity);
        } else {
            // Same split as binding a phone, with view code 602 in place of 603.
            YJInnerViewOperator.getInstance().toShowNextView(602, null);
            YJInnerViewOperator.getInstance().setPageIndex(10009);
        }
    }

    /**
     * 注册协议对话框
     *
     * @param activity
     */
    @Override
    public void showRegisterAgreementDialog(Activity activity, String url) {
        // Gets neither an action listener nor a parent container, unlike the other dialogs here.
        YJRegisterAgreementDialogFragment df = new YJRegisterAgreementDialogFragment();
        df.setUrl(url);
        df.show(activity);
    }

    /**
     * 注册框
     *
     * @param activity
     */
    @Override
    public void showRegisterDialog(Activity activity, int pattern, IActionContainer parent) {
        YJBaseRegisterDialog dialog;
        // Account pattern gives account registration, 102 gives phone login, and any other value
        // falls through to phone registration.
        if (pattern == YJLoginDialog.REG_PATTERN_BY_ACCOUNT) {
            dialog = new YJRegisterByAccountDialog(activity);
        } else if (pattern == 102) {
            dialog = new YJLoginByPhoneDialog(activity);
            // Hides the close button on the phone-login dialog when isTransfer(false) returns
            // true.
            if (YJDownloadApk.getInstance().isTransfer(false)) {
                dialog.setShowCloseButton(false);
            }
        } else {
            dialog = new YJRegisterByPhoneDialog(activity);
        }
        dialog.setActionListener(getOwnerActionListener());
        dialog.setParentContainer(parent);
        dialog.show();
    }

    @Override
    public void showSetPasswordDialog(Activity activity, IActionContainer parent, String uname) {
        // The user name is handed to the dialog's constructor for the account whose password is
        // being set.
        YJSetPwdDialog dialog = new YJSetPwdDialog(activity, uname);
        dialog.setActionListener(getOwnerActionListener());
        dialog.setParentContainer(parent);
        dialog.show();
    }

    @Override
    public void showForgetPwdDialog(Activity activity, IActionContainer parent) {
        YJForgetPwdDialog dialog = new YJForgetPwdDialog(activity);
        dialog.setParentContainer(parent);
        dialog.setActionListener(getOwnerActionListener());
        dialog.show();
    }

    @Override
    public void showFindPwdDialog(Activity activity, IActionContainer parent) {
        YJFindPasswordDialog dialog = new YJFindPasswordDialog(activity);
        dialog.setParentContainer(parent);
        dialog.setActionListener(getOwnerActionListener());
        dialog.show();
    }

    /**
     * 显示绑定列表
     *
     * @param activity
     */
    @Override
    public void showBoundAccountListDialog(Activity activity, String phone, IActionContainer parent) {
        // The phone number given is passed to the dialog, which lists the accounts bound to it.
        YJBoundAccountDialog dialog = new YJBoundAccountDialog(activity, phone);
        dialog.setActionListener(getOwnerActionListener());
        dialog.setParentContainer(parent);
        dialog.show();
    }
}
