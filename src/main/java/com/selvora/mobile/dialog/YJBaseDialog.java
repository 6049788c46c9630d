/*
 * Builds every SDK dialog from one frame: onCreate inflates the shared title bar, puts the
 * subclass's layout into its container, lets setupView wire the views, then sizes the window.
 * Subclasses send numbered actions with string Bundles through sendAction to an IActionListener,
 * which answers by calling notifyDataChanged on the same dialog; the default answer toasts a
 * refused result's message. Static helpers give the shared dialog width, the success test, the 60
 * s code-button countdown and the argument Bundle keys, and other screens reuse them. A private
 * CustomerDialog shows the customer-service contact and fetches it with action 119 when none is
 * given.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvora.common.ResLoader;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IActionListener;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.game.sdk.net.model.LoginBaseResultBean;
import com.selvora.theme.ThemeController;
import com.selvora.theme.YJThemeFactory;

/**
 * Base of the SDK's dialogs: a title bar (logo, title, back, close) above the screen's own layout.
 * A screen sends actions to its listener, which answers through {@link #notifyDataChanged}.
 */
public abstract class YJBaseDialog extends Dialog implements IActionContainer {

    /**
     * The Context passed in; ResLoader lookups and getActivity use it rather than getContext(),
     * which the Dialog wraps in its theme.
     */
    protected Context mContext;
    private IActionListener actionListener;
    private IActionContainer parentContainer;
    /**
     * Kept apart from ivClose so a constructor can make the choice before onCreate has inflated
     * the button.
     */
    private boolean showCloseButton;
    private TextView tvTitle;
    private ImageView ivLogo;
    private ImageView ivClose;

    public YJBaseDialog(Context context) {
        // Every dialog built through this constructor gets the yj_common_dialog style, looked up
        // by name.
        this(context, ResLoader.get(context).style("yj_common_dialog"));
    }

    public YJBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected abstract int getContentLayoutId();

    /** Finds and wires the views; contentView holds the title bar and the screen's layout. */
    protected abstract void setupView(View contentView);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the root's own width and height attributes are dropped;
        // applyDialogCompat sets the window width instead.
        View root = inflater.inflate(loadLayout("yj_base_dialog"), null);
        tvTitle = root.findViewById(loadId("yj_dialog_title"));
        ivLogo = root.findViewById(loadId("yj_dialog_logo"));
        ivClose = root.findViewById(loadId("yj_dialog_close"));
        ivClose.setOnClickListener(v -> dismiss());
        // Applies a choice made before onCreate, when ivClose was still null and
        // setShowCloseButton could only store the flag.
        setShowCloseButton(showCloseButton);
        ViewGroup container = root.findViewById(loadId("yj_dialog_container"));
        // Inflated against the container so the subclass layout's params hold, but added here
        // rather than attached by the inflater.
        container.addView(inflater.inflate(getContentLayoutId(), container, false));
        setContentView(root);
        // Runs after setContentView and gets the root, so findViewById reaches the title-bar views
        // as well as the subclass's own.
        setupView(root);
        // The back button shows only on screens that gave it something to do.
        View back = root.findViewById(getLeftButtonId());
        // Must come after setupView: a subclass makes back appear by attaching a click listener to
        // the view at getLeftButtonId during setupView.
        back.setVisibility(back.hasOnClickListeners() ? View.VISIBLE : View.GONE);
        // Runs last, once the window holds the content, since it sizes that window and copies
        // flags onto it.
        applyDialogCompat();
    }

    protected Activity getActivity() {
        // Null when the dialog was built from any other Context; applyDialogCompat checks for that
        // before copying the game's window state.
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    protected int getLeftButtonId() {
        return loadId("yj_dialog_back");
    }

    /**
     * Returns the title-bar close view whatever contentView and marginPx are.
     */
    protected View getCloseButton(View contentView, int marginPx) {
        return ivClose;
    }

    protected boolean isShowCloseButton() {
        return showCloseButton;
    }

    /**
     * Before onCreate only the flag is stored; after it, the view's visibility changes at once.
     */
    public void setShowCloseButton(boolean show) {
        showCloseButton = show;
        if (ivClose != null) {
            ivClose.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected void setTitleText(String text) {
        tvTitle.setText(text);
    }

    protected void showLogo(boolean show) {
        ivLogo.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected boolean isHideLogo() {
        return false;
    }

    protected int loadLayout(String name) {
        return ResLoader.get(mContext).layout(name);
    }

    protected int loadId(String name) {
        return ResLoader.get(mContext).id(name);
    }

    protected String loadString(String name) {
        return getString(name);
    }

    /**
     * Resolves the name through ResLoader to a resource id, then reads the string from mContext;
     * loadString makes the same call.
     */
    protected String getString(String name) {
        return mContext.getString(ResLoader.get(mContext).string(name));
    }

    protected ThemeController getSDKTheme() {
        return YJThemeFactory.get();
    }

    public void setActionListener(IActionListener listener) {
        actionListener = listener;
    }

    public void setParentContainer(IActionContainer parent) {
        parentContainer = parent;
    }

    protected IActionContainer getParentContainer() {
        return parentContainer;
    }

    /**
     * Without a listener the action is dropped, and no answer ever reaches notifyDataChanged.
     */
    protected void sendAction(int action, Bundle args) {
        if (actionListener != null) {
            actionListener.onAction(this, action, args);
        }
    }

    @Override
    public void close() {
        dismiss();
    }

    /**
     * The parent closes first, then this dialog; without a parent only this one closes.
     */
    protected void closeWithParent() {
        if (parentContainer != null) {
            parentContainer.close();
        }
        close();
    }

    /** Toasts a refused result's message; a customer-service answer (119) opens its dialog. */
    @Override
    public void notifyDataChanged(int action, Object data) {
        // A success is silent except for 119: its data, turned to text with String.valueOf,
        // becomes the contact of a new CustomerDialog that shares this dialog's listener.
        if (isSuccess(data)) {
            if (action == 119 && data instanceof BaseResultBean) {
                new CustomerDialog(mContext, String.valueOf(((BaseResultBean<?>) data).data), actionListener).show();
            }
            return;
        }
        // The message is read from whichever result type data is; any other object, or null, gives
        // no message and so no toast.
        String msg = data instanceof LoginBaseResultBean ? ((LoginBaseResultBean) data).msg
                : data instanceof BaseResultBean ? ((BaseResultBean<?>) data).msg : null;
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.toastShow(getContext(), msg);
        }
    }

    protected void showCustomerDialog() {
        new CustomerDialog(mContext, null, actionListener).show();
    }

    public boolean isFullScreen() {
        return true;
    }

    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        // Width from defaultWidth, height wrapped to the content; a subclass may override this to
        // resize its window.
        return new ViewGroup.LayoutParams(defaultWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The width the SDK's dialogs get: 85 % of the shorter screen side. */
    public static int defaultWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: a 1080×2400 screen gives 1080 × 0.85 = 918 pixels, the same in portrait or
        // landscape since the shorter side is used.
        return (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.85f);
    }

    protected void applyDialogCompat() {
        Window window = getWindow();
        ViewGroup.LayoutParams params = getDefaultLayoutParams();
        window.setLayout(params.width, params.height);
        Activity activity = getActivity();
        if (isFullScreen() && activity != null) {
            // Keeps the game's full screen while the dialog is up.
            Window game = activity.getWindow();
            // Masking with FLAG_FULLSCREEN copies only that flag: the result is 0 when the game
            // isn't full screen, and addFlags then changes nothing.
            window.addFlags(game.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(game.getDecorView().getSystemUiVisibility());
        }
    }

    protected boolean checkPassword(String password) {
        // Only the length counts: six characters pass, while "abc12" (5) fails and toasts
        // yj_password_null with 6 filled in.
        if (password.length() >= 6) {
            return true;
        }
        ToastUtils.toastShow(getContext(), String.format(getString("yj_password_null"), 6));
        return false;
    }

    /** True for a LoginBaseResultBean or BaseResultBean whose ret is 1. */
    public static boolean isSuccess(Object data) {
        // Each && binds before ||, so each type is tested against its own ret; any other ret
        // value, any other type and null are failures.
        return data instanceof LoginBaseResultBean && ((LoginBaseResultBean) data).ret == 1
                || data instanceof BaseResultBean && ((BaseResultBean<?>) data).ret == 1;
    }

    /**
     * Cancels the running countdown of a code button. Enabled, the button asks for a code again;
     * otherwise it counts 60 s down and returns that countdown.
     */
    public static CountDownTimer codeCountdown(CountDownTimer running, final TextView button, final String idleText,
                                               final String retryFormat, boolean enabled) {
        // Cancelling first keeps one button from running two countdowns at once.
        if (running != null) {
            running.cancel();
        }
        button.setEnabled(enabled);
        if (enabled) {
            button.setText(idleText);
            // Returning null lets the caller clear its stored timer in the same assignment.
            return null;
        }
        // Ticks once a second for 60 s; each tick fills retryFormat with the whole seconds left,
        // so 59,400 ms left shows 59.
        return new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(String.format(retryFormat, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores idleText; the null it returns is dropped, so
                // the caller's field holds this finished timer until its next call.
                codeCountdown(null, button, idleText, retryFormat, true);
            }
        }.start();
    }

    /** A Bundle of "ActionCode.Argument.&lt;key&gt;" strings, from key, value pairs. */
    public static Bundle stringArgs(String... pairs) {
        Bundle bundle = new Bundle();
        // Walks the pairs two at a time, and an odd last key has no value and is skipped:
        // ("phone", "138") gives one entry under "ActionCode.Argument.phone".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            bundle.putString("ActionCode.Argument." + pairs[i], pairs[i + 1]);
        }
        return bundle;
    }

    /** Shows the customer-service contact; without one given, it asks for it with action 119. */
    private static class CustomerDialog extends YJBaseDialog {

        /**
         * Null means fetch it: setupView then sends 119 and waits for the answer.
         */
        private final String contact;
        private TextView tvContact;

        CustomerDialog(Context context, String contact, IActionListener listener) {
            super(context);
            this.contact = contact;
            setActionListener(listener);
            setShowCloseButton(true);
        }

        @Override
        protected int getContentLayoutId() {
            // The current SDK theme names the layout, so the customer screen's look follows the
            // theme.
            return loadLayout(getSDKTheme().customerServiceLayout());
        }

        @Override
        protected void setupView(View contentView) {
            setTitleText(loadString("yj_title_customer_text"));
            tvContact = contentView.findViewById(loadId("yj_service_contact"));
            if (contact != null) {
                tvContact.setText(contact);
            } else {
                // Sent from setupView after tvContact is found, so the answer, which comes back
                // through this dialog's notifyDataChanged, can fill it.
                sendAction(119, null);
            }
        }

        @Override
        public void notifyDataChanged(int action, Object data) {
            // Handled here rather than in the base, whose 119 branch would open yet another
            // CustomerDialog; a failed 119 and every other answer fall back to the base toast.
            if (action == 119 && isSuccess(data) && data instanceof BaseResultBean) {
                tvContact.setText(String.valueOf(((BaseResultBean<?>) data).data));
            } else {
                super.notifyDataChanged(action, data);
            }
        }
    }
}
