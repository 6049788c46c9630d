/*
 * Receives the presenter in init, then runs the account flow. Login opens the welcome or login
 * dialog. Screens send numbered actions to onAction, which either opens another screen through
 * sdkUI or calls the connector and returns the reply to the same container through
 * notifyDataChanged. Successful logins, password changes and real-name checks save their result in
 * the presenter before the screen is told. Pay opens an external cashier page and remembers the
 * order; the next activity resume queries its state once and reports the outcome through
 * payResultCallback.
 */
package com.selvora.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvora.common.Log;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.SDKOrderParams;
import com.selvora.game.sdk.YJSDKParams;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IActionListener;
import com.selvora.game.sdk.base.IConnector;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.net.RequestCallback;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.game.sdk.net.model.LoginResultBean;
import com.selvora.game.sdk.plugin.IPluginEvent;
import com.selvora.game.sdk.plugin.ad.AdListener;
import com.selvora.game.sdk.plugin.ad.AdOptions;
import com.selvora.mobile.dialog.YJBaseDialog;
import com.selvora.mobile.dialog.YJFirstAgreementDialog;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.dialog.YJWelcomeDialog;
import com.selvora.mobile.utils.Utils;
import com.selvora.mobile.utils.YJSharePreferences;
import com.selvora.mobile.widget.YJInnerViewOperator;
import com.selvora.sdk.impl.YJSDKUIImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The YJ channel's plugin: login and register screens, the actions they send, pay through the
 * cashier page, logout, exit and game events. Channel plugins extend it and override its hooks.
 */
public class YJSDK implements IPluginEvent, IActionListener, YJLoginDialog.OnClickLoginListener, YJWelcomeDialog.OnLoginClickListener {
    /**
     * Result codes handed to the game's pay callback after the cashier page: paid, or not paid,
     * which also covers a failed or unreadable state query.
     */
    static final int PAY_SUCCESS = -153;
    static final int PAY_NOT_PAID = -154;
    /**
     * Screen arguments are read under this prefix plus the field name, for example
     * "ActionCode.Argument.phone".
     */
    private static final String ARG = "ActionCode.Argument.";

    protected IPresenter iPresenter;
    protected IConnector iConnector;
    protected YJSDKUI sdkUI;
    /**
     * The pay type chosen in the last pay dialog, 10 or 11, reported with the result on the next
     * resume.
     */
    protected int lastPayType;
    /**
     * The order whose cashier page was opened; it is cleared by the first resume that queries it,
     * or by reset.
     */
    private SDKOrderParams payingOrder;
    /**
     * Phone and code from the last 209 check, reused by 204 to set the new password; they stay
     * null until a 209 has been sent.
     */
    private String findPhone;
    private String findCode;

    /**
     * Fields are set before onPostInit runs, and most methods use them, so init must come before
     * any other call.
     */
    @Override
    public void init(IPresenter presenter) {
        iPresenter = presenter;
        iConnector = presenter.openConnection();
        YJSDKUIImpl ui = new YJSDKUIImpl(presenter);
        ui.setOwnerActionListener(this);
        YJInnerViewOperator.getInstance().setActionListener(this);
        sdkUI = ui;
        onPostInit(presenter.getSDKConfig());
    }

    /** Shows the first-run agreement until the player accepts it. */
    protected boolean onPostInit(YJSDKParams params) {
        Activity activity = activity();
        // The flag is checked each time init runs, so the dialog returns on every start until the
        // flag is saved as true.
        if (!YJSharePreferences.getBoolean(activity, "yj_is_upload")) {
            new YJFirstAgreementDialog(activity, iPresenter.getRegisterAgreementUrl()).show();
        }
        return true;
    }

    private Activity activity() {
        return YJState.get().getMainActivity();
    }

    /**
     * The welcome dialog, which logs in without typing, appears only for a saved account with
     * auto-login on and a stored password; every other case gets the full login dialog.
     */
    @Override
    public void login(Activity activity) {
        AccountInfo account = iPresenter.getAccount();
        if (account != null && account.isAutoLogin() && account.getPassword() != null) {
            sdkUI.showWelcomeDialog(activity, this);
        } else {
            showLogin(activity);
        }
    }

    private void showLogin(Activity activity) {
        AccountInfo account = iPresenter.getAccount();
        // With no saved account the fields are empty and the auto-login box is ticked.
        sdkUI.showLoginDialog(activity, account == null ? null : account.getName(), account == null ? null : account.getPassword(),
                account == null || account.isAutoLogin(), iPresenter.getLoginCredentials().getAccounts(), this, null);
    }

    @Override
    public void onEnter(YJWelcomeDialog dialog) {
        AccountInfo account = iPresenter.getAccount();
        // Relies on a saved account, since login() only offers the welcome dialog when one exists;
        // no dialog is passed, so there is no progress to hide or dialog to close.
        onClick(account.getName(), account.getPassword(), true, null);
    }

    @Override
    public void onSwitchAccount(YJWelcomeDialog dialog) {
        showLogin(activity());
    }

    /** The login dialog's login button, and the welcome dialog's enter. */
    @Override
    public void onClick(final String account, final String password, final boolean autoLogin, final YJLoginDialog dialog) {
        iConnector.login(account, password, (flag, result) -> {
            if (dialog != null) {
                dialog.hideProgress();
            }
            if (loginFinished((LoginResultBean) result, password, autoLogin)) {
                if (dialog != null) {
                    dialog.close();
                }
            } else {
                // A null result is treated as a network failure; otherwise the server's msg is
                // shown.
                ToastUtils.toastShow(activity(), result == null ? "网络异常，请稍后重试" : ((LoginResultBean) result).msg);
            }
        });
    }

    /** Saves the account of a successful login and tells the hooks. */
    private boolean loginFinished(LoginResultBean result, String password, boolean autoLogin) {
        // ret 1 is the only success value. The typed password is preferred. Logins that pass null,
        // such as guest and phone-code login, save the password the server returned. If neither
        // exists, the account is not saved, though success is still reported.
        boolean success = result != null && result.ret == 1;
        if (success) {
            String pwd = password != null ? password : result.getPassword();
            if (pwd != null) {
                iPresenter.setAccount(result.getUname(), pwd);
                iPresenter.getLoginCredentials().setAutoLogin(autoLogin);
            }
        }
        // Called on both outcomes, so overriders see failures too.
        onLoginResult(success);
        return success;
    }

    /** Answers the screen with the result, after running onSuccess when the server agreed. */
    private RequestCallback answer(final IActionContainer container, final int action, final Consumer<Object> onSuccess) {
        return (flag, result) -> {
            // onSuccess runs before the screen is told, so a screen reacting to success already
            // sees the saved account or user info.
            if (onSuccess != null && YJBaseDialog.isSuccess(result)) {
                onSuccess.accept(result);
            }
            container.notifyDataChanged(action, result);
        };
    }

    /** A login or register from a screen: the account is saved; guest and account register show it. */
    private RequestCallback loginAnswer(IActionContainer container, final int action, final String password, final String registerType) {
        return (flag, result) -> {
            LoginResultBean bean = (LoginResultBean) result;
            if (loginFinished(bean, password, true)) {
                // Only the account and phone registers (201, 202) pass a register type, so only
                // they fire the register event.
                if (registerType != null) {
                    dispatchRegisterEvent(registerType, 1);
                }
                // Guest login and account register show the new credentials, using the password
                // from the server's reply.
                if (action == 115 || action == 201) {
                    sdkUI.showAccountDialog(activity(), bean.getUname(), bean.getPassword(), null);
                }
            }
            container.notifyDataChanged(action, result);
        };
    }

    @Override
    public void onAction(IActionContainer container, int action, Bundle args) {
        Activity activity = activity();
        // A missing bundle becomes an empty one, so every argument below reads as null or 0
        // instead of failing.
        Bundle a = args == null ? new Bundle() : args;
        String phone = a.getString(ARG + "phone");
        String code = a.getString(ARG + "code");
        String account = a.getString(ARG + "account");
        String password = a.getString(ARG + "password");
        switch (action) {
            case 105:
                String suffix = a.getString("Agreement.suffix");
                // A suffix picks a variant of the agreement URL; without one the default is shown.
                sdkUI.showRegisterAgreementDialog(activity, suffix == null ? iPresenter.getRegisterAgreementUrl() : iPresenter.getRegisterAgreementUrl(suffix));
                break;
            case 107:
                sdkUI.showRegisterDialog(activity, a.getInt(ARG + "regPattern"), container);
                break;
            case 113:
                sdkUI.showForgetPwdDialog(activity, container);
                break;
            case 114:
                sdkUI.showBoundAccountListDialog(activity, phone, container);
                break;
            case 115:
                iConnector.guestLogin(loginAnswer(container, action, null, null));
                break;
            case 119:
                LoginResultBean user = iPresenter.getUserInfo();
                // Before any login, the user id and name are sent as empty strings.
                iConnector.getCustomerServiceContact(activity, user == null ? "" : user.getUid(), user == null ? "" : user.getUname(), "", "", answer(container, action, null));
                break;
            case 201:
                iConnector.registerByAccount(account, password, loginAnswer(container, action, password, "account"));
                break;
            case 202:
                iConnector.registerByPhone(phone, code, password, loginAnswer(container, action, password, "phone"));
                break;
            case 203:
            case 206:
            case 216:
            case 219:
                // All four code-sending actions share one request, and the reply carries the
                // original action so each screen can tell its own answer.
                iConnector.sendPhoneCode(phone, answer(container, action, null));
                break;
            case 204:
                // On success the new password is saved locally under the account name the screen
                // sent.
                iConnector.setPassword(findPhone, findCode, account, password, answer(container, action, r -> iPresenter.setAccount(account, password)));
                break;
            case 205:
                // The user name is read when the reply arrives, so user info must still be present
                // then.
                iConnector.changePassword(a.getString(ARG + "oldPassword"), password,
                        answer(container, action, r -> iPresenter.setAccount(iPresenter.getUserInfo().getUname(), password)));
                break;
            case 207:
                iConnector.bindPhone(phone, code, answer(container, action, null));
                break;
            case 208:
                // The reply itself is stored as the user info, so it must be a LoginResultBean.
                iConnector.realName(a.getString(ARG + "name"), a.getString(ARG + "idNumber"),
                        answer(container, action, r -> iPresenter.setUserInfo((LoginResultBean) r)));
                break;
            case 209:
                // Stored before the check's reply comes back, so a later 204 reuses them even if
                // this check fails.
                findPhone = phone;
                findCode = code;
                iConnector.checkPhoneCode(phone, code, answer(container, action, null));
                break;
            case 210:
                iConnector.getBoundAccounts(phone, answer(container, action, null));
                break;
            case 211:
                sdkUI.showSetPasswordDialog(activity, container, account);
                break;
            case 212:
                sdkUI.showFindPwdDialog(activity, container);
                break;
            case 218:
                iConnector.loginByPhone(phone, code, loginAnswer(container, action, null, null));
                break;
            default:
                Log.w("unknown action " + action);
                break;
        }
    }

    /**
     * Page events use the same ids as YJInnerViewOperator; 602 ignores args.
     */
    @Override
    public void dispatch(int event, Bundle args) {
        switch (event) {
            case 600:
                sdkUI.showRealNameFragment(activity(), args, false, null, null);
                break;
            case 602:
                sdkUI.showModifyPasswordFragment(activity(), null);
                break;
            case 603:
                sdkUI.showBindPhoneFragment(activity(), args, null);
                break;
            default:
                Log.w("unknown event " + event);
                break;
        }
    }

    @Override
    public void logout(Activity activity) {
        // Auto-login is turned off first, so the next login() opens the login dialog instead of
        // the welcome one.
        iPresenter.getLoginCredentials().setAutoLogin(false);
        iPresenter.clear(false);
    }

    @Override
    public void switchAccount(Activity activity) {
        logout(activity);
        // Runs after logout, so auto-login is already off when the presenter starts the new login.
        iPresenter.login(activity);
    }

    @Override
    public void onLogoutFinished(boolean success, String uid) {
        // A pending order is dropped so no pay state is queried for the previous account.
        reset();
        logoutResultCallback();
    }

    /** Forgets the order waiting for its pay state. */
    public void reset() {
        payingOrder = null;
    }

    protected void logoutResultCallback() {
        Log.i("logout finished");
    }

    protected void onLoginResult(boolean success) {
        Log.i("login result " + success);
    }

    void dispatchRegisterEvent(String type, int result) {
        Log.i("register " + type + " " + result);
    }

    /** Lets the player pick a pay type, then opens the cashier page of the order. */
    public void pay(final Activity activity, final SDKOrderParams orderParams) {
        ArrayList<Integer> types = iPresenter.getExtra().getIntegerArrayList("payTypes");
        final List<Integer> offered = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Only types 10 and 11 are offered, in the order the extra lists them. For example, [10,
        // 3, 11] offers two items, and picking index 1 sets type 11. A missing extra leaves the
        // dialog with no items.
        for (int type : types == null ? new ArrayList<Integer>() : types) {
            if (type == 10 || type == 11) {
                offered.add(type);
                names.add(type == 10 ? "微信支付" : "支付宝");
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle("选择支付方式")
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    lastPayType = offered.get(which);
                    payingOrder = orderParams;
                    // Opens, for example, the pay domain followed by
                    // /pay/cashier?order_id=<id>&pay_type=10, in whatever app handles the view
                    // intent.
                    Uri cashier = Uri.parse(YJState.get().getPayDomain() + "/pay/cashier").buildUpon()
                            .appendQueryParameter("order_id", orderParams.orderID)
                            .appendQueryParameter("pay_type", String.valueOf(lastPayType)).build();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, cashier));
                })
                .show();
    }

    /** Tells the game how the pay ended: -153 paid, -154 not paid. */
    protected void payResultCallback(int resultCode, int payType, String money) {
        // Only the result code reaches the game; pay type and money are there for overriders.
        if (iPresenter.getSDKCallBack() != null) {
            iPresenter.getSDKCallBack().onPayResult(resultCode);
        }
    }

    @Override
    public void onPlayerStatusChange(Activity activity, YJUserExtraData data) {
        submitExtraData(activity, data);
    }

    public void submitExtraData(Activity activity, YJUserExtraData data) {
        Log.d("submitExtraData " + data);
    }

    @Override
    public void exit(final Activity activity) {
        sdkUI.showTipDialog(activity, "确定要退出游戏吗？", "退出", "取消", (dialog, which) -> activity.finish());
    }

    /** The YJ channel has no ad network. */
    @Override
    public void showAd(Activity activity, int type, AdOptions options, AdListener listener) {
        if (listener != null) {
            listener.onAdResult(false, "no ad network");
        }
    }

    @Override
    public Object invokeMethod(String method, Object... args) {
        int count = args == null ? 0 : args.length;
        // getMethods covers public and inherited methods in no fixed order, and only the name and
        // argument count are compared, so overloads with equal counts pick whichever comes first.
        for (Method m : getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == count) {
                try {
                    // Invocation errors, including wrong argument types, are logged and give null,
                    // the same as when nothing matches.
                    return m.invoke(this, args);
                } catch (Exception e) {
                    Log.e("invokeMethod " + method + ": " + e);
                    return null;
                }
            }
        }
        Log.w("no method " + method);
        return null;
    }

    @Override
    public String getPluginName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getCustomVersion() {
        return com.selvora.sdk.tt.BuildConfig.VERSION_NAME;
    }

    /** Asks the server whether the order of the cashier page was paid. */
    public void onResume(Activity activity) {
        final SDKOrderParams order = payingOrder;
        if (order == null) {
            return;
        }
        // Cleared before the query, so each order is asked about once even if the activity resumes
        // again before the reply.
        payingOrder = null;
        iConnector.getOrderPayState(order.orderID, (flag, result) -> {
            BaseResultBean<?> bean = result == null ? null : Utils.fromJson((String) result, BaseResultBean.class);
            // Paid only when the reply parses with ret 1 and state 1; a null, malformed or any
            // other reply reports -154.
            boolean paid = bean != null && bean.ret == 1 && bean.state == 1;
            payResultCallback(paid ? PAY_SUCCESS : PAY_NOT_PAID, lastPayType, String.valueOf(order.getPrice()));
        });
    }

    public void onPause(Activity activity) {
        Log.d("onPause " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Forwarded to onResume, which queries a pending order's pay state.
        onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        onPause(activity);
    }
}
