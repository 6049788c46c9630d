/*
 * Shows the login dialog and collects an account and password. It checks them and hands them to a
 * registered OnClickLoginListener. Other controls dismiss the dialog and forward numeric action
 * codes through sendAction for registration, password recovery, guest login, customer service and
 * the agreement pages. Setters called before the views exist cache their values in fields, and
 * setupView applies them; setters called afterwards update the widgets directly. A PopupWindow
 * backed by LoginHistoryAdapter lists the accounts in mLoginInfoList, and picking one fills both
 * fields. On the first window focus with no history list and both fields filled, the dialog
 * captures itself as an image and saves it, if write-storage permission is held.
 */
package com.selvora.mobile.dialog;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvora.common.Log;
import com.selvora.common.ResLoader;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.mobile.utils.ScreenUtils;
import com.selvora.mobile.utils.Utils;

import java.util.List;

/**
 * @des 登录窗
 */
public class YJLoginDialog extends YJBaseDialog implements View.OnClickListener {

    /**
     * Values for regPattern, which sendAction(int) puts in the bundle under
     * "ActionCode.Argument.regPattern"; registerView uses a third value, 102.
     */
    public static final int REG_PATTERN_BY_ACCOUNT = 100;
    public static final int REG_PATTERN_BY_PHONE = 101;

    private static final String TAG = "YJLoginDialog";

    /**
     * Holds the most recently constructed dialog, because the constructor also assigns it;
     * getInstance creates one only when none exists yet.
     */
    private static YJLoginDialog instance = null;

    public static YJLoginDialog getInstance(Context context) {
        if (instance == null) {
            instance = new YJLoginDialog(context);
        }
        return instance;
    }

    /**
     * Read only in setupView to show or hide the footer, so setCanRegister must run before the
     * view is built to have an effect.
     */
    private boolean canRegister = true;
    /**
     * While true, onClick ignores every view; it is set when login is submitted and cleared by
     * hideProgress or by a failed input check.
     */
    private boolean isLogining = false;
    /**
     * Initial state for cbAutoLogin, applied in setupView and again by setAuto.
     */
    private boolean isAuto = true;
    private View footerView;
    private EditText etAccount;
    private EditText etPassword;
    private CheckBox cbAutoLogin;
    private CheckBox cbAgreement;
    private Button btnLogin;
    private ImageView btnClose;
    private View registerView;//立即注册
    private View registerAccountView;//账号注册
    private View ivLoginMore;//更多的账号
    private TextView tvForgetPassword;//忘记密码

    private PopupWindow pop;
    private ListView mListView;
    private View mLayout;
    private LoginHistoryAdapter mAdapter;
    private View viewGuestLogin;//游客
    private View tvCustomer;//联系客服

    public YJLoginDialog(Context context) {
        super(context);
        instance = this;
    }

    private OnClickLoginListener onClickLoginListener;

    @Override
    protected int getContentLayoutId() {
        return loadLayout(getSDKTheme().loginLayout());
    }

    @Override
    protected void setupView(View contentView) {
        // The close button gets -1 when the dialog sits in a parent container, otherwise -2.
        int contentMarginPx = -2;
        if (getParentContainer() != null) {
            contentMarginPx = -1;
        }
        btnClose =(ImageView) getCloseButton(contentView, contentMarginPx);
        if (btnClose != null) {
            btnClose.setOnClickListener(this);
        }

        setTitleText(loadString("yj_title_login_text"));
        showLogo(!isHideLogo());
        etAccount = contentView.findViewById(loadId("gr_account_login_account"));
        etPassword = contentView.findViewById(loadId("gr_account_login_password"));
        btnLogin =contentView.findViewById(loadId("gr_account_login_log"));
        btnLogin.setOnClickListener(this);

        registerView = contentView.findViewById(loadId("gr_account_login_reg"));
        registerView.setOnClickListener(this);
        registerAccountView = contentView.findViewById(loadId("gr_account_reg"));
        if (registerAccountView != null) {
            registerAccountView.setOnClickListener(this);
        }
        footerView = contentView.findViewById(loadId("yj_login_footer"));
        // Footer visibility is fixed at setup time from canRegister; a later setCanRegister call
        // does not change it.
        if (canRegister) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }

        ivLoginMore = contentView.findViewById(loadId("gr_account_login_more"));
        ivLoginMore.setOnClickListener(this);
        tvForgetPassword = contentView.findViewById(loadId("gr_login_forget_password"));
        tvForgetPassword.setOnClickListener(this);
        cbAutoLogin = contentView.findViewById(loadId("gr_cb_autologin"));
        cbAgreement = contentView.findViewById(loadId("gr_cb_agreement"));
        agreementTv = contentView.findViewById(loadId("yj_agreement_hint"));
        viewGuestLogin = contentView.findViewById(loadId("yj_tv_login_guest_tip"));
        viewGuestLogin.setOnClickListener(this);
        tvCustomer = contentView.findViewById(loadId("yj_login_customer"));
        tvCustomer.setOnClickListener(this);
        mLayout = contentView.findViewById(loadId("gr_account_layout"));

        // Applies account and password text cached by setAccountText/setPasswordText before the
        // views existed; if no setter ran, a null is passed.
        etAccount.setText(mAccountText);
        etPassword.setText(mPasswordText);
        cbAutoLogin.setChecked(isAuto);

        // The two spans below use character offsets into this exact string: 6 to 14 covers
        // 《用户服务协议》 and 15 to 21 covers 《隐私政策》 (end exclusive). Changing the wording means
        // recomputing both ranges.
        String agreement = "已阅读并同意《用户服务协议》与《隐私政策》";
        SpannableString spanStr = new SpannableString(agreement);
        ClickableSpan clickService = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // An empty postfix makes jumpAgreement send its action with no bundle, opening the
                // agreement without a section anchor.
                jumpAgreement("");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the link text in the SDK's dark blue without an underline, so it reads as
                // a link rather than a default-styled URL.
                ds.setColor(mContext.getResources().getColor(ResLoader.get(mContext).color("yj_customer_blue_dark_color")));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickPrivacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                jumpAgreement("#privacy-line");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(ResLoader.get(mContext).color("yj_customer_blue_dark_color")));
                ds.setUnderlineText(false);
            }
        };
        if (agreementTv != null) {
            spanStr.setSpan(clickService, 6, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(clickPrivacy, 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementTv.setText(spanStr);
            // LinkMovementMethod is what makes the ClickableSpans receive taps; without it the
            // spans only change colour.
            agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight stops the tapped span from being painted with the default
            // selection colour.
            agreementTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        }

        if (cbAgreement != null) {
            // The agreement box always starts unchecked on each setup, so the user must tick it
            // again before checkLoginInputText will pass.
            cbAgreement.setChecked(false);
            cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        ToastUtils.toastShow(getContext(), "为了您的账户安全，请确保同意用户协议！");
                    }
                }
            });
        }

        //添加 账号  密码 删除图标响应
        ivDeleteAccount = contentView.findViewById(loadId("gr_login_del_account"));
        ivDeleteAccount.setOnClickListener(this);

        ivDeletePassword = contentView.findViewById(loadId("gr_login_del_password"));
        ivDeletePassword.setOnClickListener(this);

        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //新增文本获取焦点时显示删除按钮，丢失焦点时隐藏
                String account = etAccount.getText().toString();
                // Any focus change on either field closes the history dropdown so it does not
                // cover the field being edited.
                closePopWindow();
                if (hasFocus) {
                    // The delete icon is shown only when focus arrives and the field already has
                    // text; it is not updated while typing.
                    if (account != null && !account.equals("")) {
                        ivDeleteAccount.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivDeleteAccount.setVisibility(View.GONE);
                }
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //新增密码获取焦点时显示删除按钮，丢失焦点时隐藏
                String password = etPassword.getText().toString();
                closePopWindow();
                if (hasFocus) {
                    if (password != null && !password.equals("")) {
                        ivDeletePassword.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivDeletePassword.setVisibility(View.GONE);
                }
            }
        });

        cbShowPassWord = contentView.findViewById(loadId("gr_cbox_showpwd"));
        if (cbShowPassWord != null) {
            cbShowPassWord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked shows the password as plain text by using the visible-password
                    // variation, while unchecked restores the masked password input type.
                    int action = isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    etPassword.setInputType(action);//那么这个地方我们要对文本显示当做密码还是文本就行动态设置
                }
            });

            etPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The show-password toggle is visible only while the password field has at
                    // least one character.
                    cbShowPassWord.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        Log.i(TAG, "onCreate");
        applyDialogCompat();
        // Without a close button, the dialog is made non-cancelable so back and outside taps do
        // not dismiss it.
        if (!isShowCloseButton()) {
            setCancelable(false);
        }

    }

    private ImageView ivDeleteAccount;
    private ImageView ivDeletePassword;
    private CheckBox cbShowPassWord;
    private TextView agreementTv;



    /**
     * Stores the saved-account list read by clickLoginMore, LoginHistoryAdapter and the snapshot
     * check; the adapter reads this field on every call, so a replaced list is seen on the next
     * refresh.
     */
    public void setList(List<AccountInfo> list) {
        mLoginInfoList = list;
    }

    public void setOnClickLogin(OnClickLoginListener onClickLoginListener) {
        this.onClickLoginListener = onClickLoginListener;
    }

    public void setCanRegister(boolean canRegister) {
        this.canRegister = canRegister;
    }

    /**
     * Stores the default pattern, but each register click overwrites regPattern before it is sent.
     */
    public void setDefaultRegPattern(int pattern) {
        this.regPattern = pattern;
    }

    /**
     * 直接跳转用户协议
     *
     * @param postfix 特定段落 比如 #privacy-line  为隐私协议
     */
    private void jumpAgreement(String postfix) {
        // Only a non-empty postfix gets a bundle, keyed "Agreement.suffix"; otherwise action 105
        // goes out with null.
        Bundle bundle = null;
        if (!TextUtils.isEmpty(postfix)) {
            bundle = new Bundle();
            bundle.putString("Agreement.suffix", postfix);
        }
        sendAction(105, bundle);
    }


    @Override
    public void onClick(View v) {
        // Blocks every control, including close and delete, while a login submission is pending.
        if (isLogining) {
            return;
        }
        if (v == btnClose) {
            dismiss();
        } else if (v == btnLogin) {
            isLogining = true;
            String account = etAccount.getText().toString();
            String password = etPassword.getText().toString();
            closePopWindow();
            // On success isLogining stays true until the caller invokes hideProgress; the listener
            // also receives this dialog so it can do so.
            if (checkLoginInputText(account, password)) {
                if (onClickLoginListener != null) {
                    onClickLoginListener.onClick(account, password, cbAutoLogin.isChecked(), this);
                }
            } else {
                isLogining = false;
            }
        } else if (v == registerView) {
            regPattern = 102;
            sendAction(regPattern);
        } else if (v == registerAccountView) {
            regPattern = REG_PATTERN_BY_ACCOUNT;
            sendAction(regPattern);
        } else if (v == ivLoginMore) {
            clickLoginMore();
        } else if (v == tvForgetPassword) {
            dismiss();
            sendAction(113, null);
        } else if (v == ivDeleteAccount) {
            etAccount.setText("");
            etPassword.setText("");
            ivDeleteAccount.setVisibility(View.GONE);
        } else if (v == ivDeletePassword) {
            etPassword.setText("");
            ivDeletePassword.setVisibility(View.GONE);
        } else if (v == viewGuestLogin) {
            // Guest login uses close(), which also closes any parent container, then sends action
            // 115 with a true flag.
            close();
            Bundle bundle = new Bundle();
            bundle.putBoolean("ActionCode.Argument.data", true);
            sendAction(115, bundle);
        } else if (v == tvCustomer) {
            sendAction(119, null);
        } else {
            Log.i(TAG, "handleAction default");
        }
    }

    /**
     * Every register path goes through here: the dialog is dismissed first, and then action 107
     * carries the chosen pattern.
     */
    private void sendAction(int pattern) {
        dismiss();
        Bundle bundle = new Bundle();
        bundle.putInt("ActionCode.Argument.regPattern", pattern);
        sendAction(107, bundle);
    }

    private void clickLoginMore() {
        // With no saved accounts, the more button does nothing.
        if (mLoginInfoList == null || mLoginInfoList.size() < 1) {
            return;
        }
        // A null pop means no window exists yet or closePopWindow discarded it; the adapter and
        // ListView are built once and reused for every new window, which takes its width from
        // mLayout at that moment.
        if (pop == null) {
            if (mAdapter == null) {
                mAdapter = new LoginHistoryAdapter();
                mListView = new ListView(mContext);
                mListView.setAdapter(mAdapter);
            }
            pop = new PopupWindow(mListView, mLayout.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
            pop.showAsDropDown(mLayout);
            isShow = true;
        } else if (isShow) {
            pop.dismiss();
            isShow = false;
        } else if (!isShow) {
            pop.showAsDropDown(mLayout);
            isShow = true;
        }
    }

    /**
     * 检查账号登录的 最大长度为20，最小长度为6.
     * 检查 密码的 最小长度为6.
     *
     * @param account  用户名
     * @param password 密码
     * @return 返回 true 将执行登录请求
     */
    public boolean checkLoginInputText(String account, String password) {
        //检查 账号  (用户名的长度为6到20之间)
        if (account == null
                || account.length() < 6
                || account.length() > 20) {
            ToastUtils.toastShow(getContext(), String.format(getString("yj_grAcount_check"), 6, 20));
            return false;
        }

        //检查 密码
        if (password == null || password.length() < 6) {
            ToastUtils.toastShow(getContext(), String.format(getString("yj_password_null"), 6));
            return false;
        }
        // When the layout has no agreement box this check is skipped entirely.
        if (cbAgreement != null && !cbAgreement.isChecked()) {
            ToastUtils.toastShow(getContext(), "请阅读并同意用户协议");
            return false;
        }
        return true;
    }

    public void setAccountText(String text) {
        // A null argument is ignored and keeps the previously cached text.
        if (text != null) {
            mAccountText = text;
            if (etAccount != null) {
                etAccount.setText(mAccountText);
            }
        }
    }

    public void setPasswordText(String text) {
        if (text != null) {
            mPasswordText = text;
            if (etPassword != null) {
                etPassword.setText(mPasswordText);
            }
        }
    }

    /**
     * 设置自动登录选中框，这会覆盖他之前的状态
     */
    public void setAuto(boolean isAuto) {
        this.isAuto = isAuto;
        if (cbAutoLogin != null) {
            cbAutoLogin.setChecked(isAuto);
        }
    }

    public void hideProgress() {
        isLogining = false;
    }

    @Override
    public void dismiss() {
        // Closes the dropdown first so the popup is not left on screen after the dialog is gone.
        closePopWindow();
        super.dismiss();
    }

    private void closePopWindow() {
        // Also sets pop to null, so the next clickLoginMore builds a fresh PopupWindow.
        if (isShow && pop != null) {
            pop.dismiss();
            pop = null;
            isShow = false;
        }
    }

    @Override
    public void close() {
        // Closes the hosting container as well as this dialog when one is attached.
        if (getParentContainer() != null) {
            getParentContainer().close();
        }
        super.close();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitLogin();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitLogin() {
    }

    /**
     * Tracks whether pop is currently showing, as clickLoginMore and closePopWindow need it to
     * choose between show and hide.
     */
    private boolean isShow = false;
    private String mAccountText;
    private String mPasswordText;
    // 账户集合
    private List<AccountInfo> mLoginInfoList;
    private int regPattern = REG_PATTERN_BY_PHONE;

    class LoginHistoryAdapter extends BaseAdapter {

        private LayoutInflater mInflater;


        public LoginHistoryAdapter() {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Assumes mLoginInfoList is non-null; clickLoginMore creates the adapter only after
            // checking that it is non-empty.
            Log.i(TAG, "mLoginInfoList size:" + mLoginInfoList.size());
        }

        @Override
        public int getCount() {
            return mLoginInfoList.size();
        }

        @Override
        public Object getItem(int i) {
            // Items are not exposed through getItem; getView reads mLoginInfoList directly by
            // position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final String name = mLoginInfoList.get(i).getName();
            final String password = mLoginInfoList.get(i).getPassword();
            if (view == null) {
                view = mInflater
                        .inflate(
                                loadLayout(getSDKTheme().loginHistoryAccountItemLayout()),
                                null);
                Holder holder = new Holder();
                holder.view = view
                        .findViewById(loadId("gr_history_account"));
                holder.image = view
                        .findViewById(loadId("gr_account_is_select"));
                view.setTag(holder);
            }
            Holder holder = (Holder) view.getTag();
            // Only views inflated here carry a Holder tag, so a view without one is returned
            // unchanged.
            if (holder == null)
                return view;

            // The row, its text and its icon all take the position as their id.
            view.setId(i);
            holder.setId(i);
            holder.view.setText(name);
            // The check icon marks the row whose name matches the account field's current text.
            if (name.equals(etAccount.getText().toString())) {
                holder.image.setVisibility(View.VISIBLE);

            } else {
                holder.image.setVisibility(View.GONE);
            }

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Picking a row dismisses the window but keeps pop, and isShow is set to
                    // false, so the next more-button click reshows the same window.
                    pop.dismiss();
                    etAccount.setText(name);
                    etAccount.clearFocus();
                    if (cbShowPassWord != null) {
                        // Unchecking the show-password box masks the password before the saved one
                        // is filled in.
                        cbShowPassWord.setChecked(false);
                    }

                    etPassword.setText(password);
                    etPassword.clearFocus();
                    isShow = false;
                    // Refreshing moves the check icon to the newly picked account.
                    mAdapter.notifyDataSetChanged();

                }
            });

            return view;
        }

        class Holder {
            TextView view;
            ImageView image;

            void setId(int id) {
                view.setId(id);
                image.setId(id);
            }
        }

    }

    public interface OnClickLoginListener {
        void onClick(String account, String password, boolean autoLogin, YJLoginDialog dialog);
    }

    // 系统快照判断
    private static final String KEY_SNAP_SCREEN = "snapScreen";
    /**
     * Set before the field and permission checks, so at most one capture attempt happens per
     * dialog object, even if those checks return early.
     */
    private boolean isSnapShot = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //系统快照(为了截屏一次)
        if (hasFocus && !isSnapShot) {
            // The capture runs only when there is no saved-account history.
            if (mLoginInfoList == null || mLoginInfoList.size() == 0) {
                //只截图一次
                isSnapShot = true;
                if (TextUtils.isEmpty(etAccount.getText()) || TextUtils.isEmpty(etPassword.getText())) {
                    return;
                }
                if (!Utils.isHasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return;
                }
                // Posting queues the capture on the UI thread so it runs after this focus callback
                // returns; it captures the static instance, which is the most recently constructed
                // dialog.
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = ScreenUtils.snapShotDialog(mContext, instance);
                        ScreenUtils.saveBitmap(mContext, bitmap);
                        ToastUtils.toastShow(mContext,"系统将自动为你保存你的帐号和密码到相册里，请注意查看");

                    }
                });

            }
        }
    }
}
