/*
 * Drives each SDK screen through its real user flow under Robolectric. A test opens a dialog or
 * fragment through the SDK, fills its fields by resource id name and clicks buttons, then checks
 * toasts, the latest dialog, loaded WebView URLs and the recorded results. Helpers find views by
 * id name in a Dialog's decor view or in a fragment's view. go sets field texts before clicking,
 * so a field set earlier keeps its text into the next click. Verification codes are read from the
 * server once its count of /user/send_code requests reaches the expected number, so each test must
 * count every send it makes, including sends from earlier steps.
 */
package com.selvora.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import com.selvora.game.sdk.SDKTestBase;
import com.selvora.mobile.dialog.*;
import com.selvora.theme.*;
import org.junit.Test;
import org.robolectric.shadows.*;

/** Each screen through its real flow. */
public class ScreensTest extends SDKTestBase {
    /**
     * P is the one phone number the tests use, so code() can read its code back. SEND and OK are
     * the id names of the get-code and submit buttons, which the register, phone login and binding
     * screens share.
     */
    private static final String P = "13800138000", SEND = "gr_register_getcode", OK = "gr_register_submit";

    private Dialog login() {
        sdk.login(activity);
        await(() -> latestDialog() instanceof YJLoginDialog);
        return latestDialog();
    }

    /**
     * The type check stops a dialog that is still showing from an earlier step from being returned
     * before the new one appears.
     */
    private static Dialog open(Dialog from, String id, Class<?> type) {
        go(from, id);
        await(() -> type.isInstance(latestDialog()));
        return latestDialog();
    }

    /**
     * A one-element array is used because the lambda cannot assign a local. The wait also needs
     * the view, because a fragment can be found by its tag before its view exists.
     */
    private View frag(String tag) {
        Fragment[] f = {null};
        await(() -> (f[0] = activity.getFragmentManager().findFragmentByTag(tag)) != null && f[0].getView() != null);
        return f[0].getView();
    }

    /**
     * A Dialog is searched from its window's decor view, and anything else must be a View. Ids are
     * resolved by name in the app's package, and an unknown name gives identifier 0.
     */
    private static View v(Object in, String id) {
        View r = in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
        return r.findViewById(r.getResources().getIdentifier(id, "id", r.getContext().getPackageName()));
    }

    private static String text(Object in, String id) {
        return ((TextView) v(in, id)).getText().toString();
    }

    /**
     * fields holds pairs: even indexes are view id names and odd ones the text to set, all applied
     * before the click. An odd count throws ArrayIndexOutOfBoundsException, and fields not named
     * keep their earlier text.
     */
    private static void go(Object in, String button, String... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) v(in, fields[i])).setText(fields[i + 1]);
        }
        v(in, button).performClick();
    }

    /**
     * Compares exactly with the latest toast's text only.
     */
    private static void toast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Clicks the first ClickableSpan covering the character at index at. Callers pass an offset
     * inside a link, because no span there throws ArrayIndexOutOfBoundsException.
     */
    private static void link(View tv, int at) {
        ((Spanned) ((TextView) tv).getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(tv);
    }

    /**
     * Reads the URL that Robolectric's WebView shadow recorded as last loaded.
     */
    private static String url(Object in, String id) {
        return shadowOf((WebView) v(in, id)).getLastLoadedUrl();
    }

    /**
     * sends is the total number of code requests the server has counted in this test, so the code
     * read belongs to the latest send. For example, the bind flow reads code(1), and the later
     * find-password send reads code(2).
     */
    private String code(int sends) {
        await(() -> server.count("/user/send_code") == sends);
        return server.lastCode(P);
    }

    /**
     * Expects the result for uid 10001, the uid that the first account made in a test gets.
     * registerByAccount makes one account first and so expects 10002.
     */
    private void loggedIn(Dialog closed) {
        await(() -> results.contains("login 10001"));
        assertFalse(closed.isShowing());
    }

    private static YJSDK tt() {
        return SelvoraTouTiaoSDK.getInstance();
    }

    /**
     * Checks credentials without the UI: after sdk.clear(false) it logs in on a new connection and
     * waits for the callback whatever the outcome. It then reports whether the SDK counts as
     * logged in.
     */
    private boolean logsIn(String name, String pwd) {
        sdk.clear(false);
        boolean[] done = {false};
        sdk.openConnection().login(name, pwd, (f, r) -> done[0] = true);
        await(() -> done[0]);
        return sdk.isLogged();
    }

    @Test
    public void firstRunAgreement() {
        sdk.init(activity, callback);
        await(() -> results.contains("init 1"));
        Dialog first = latestDialog();
        assertTrue(first instanceof YJFirstAgreementDialog);
        View text = v(first, "yj_agreement_content");
        // Offsets 6 and 13 fall inside the two links of the agreement text. The first opens the
        // agreement URL and the second opens the same URL with the #privacy-line anchor.
        link(text, 6);
        assertEquals(sdk.getRegisterAgreementUrl(), url(latestDialog(), "yj_agreement_web"));
        link(text, 13);
        assertEquals(sdk.getRegisterAgreementUrl() + "#privacy-line", url(latestDialog(), "yj_agreement_web"));
        // Declining opens the confirm dialog, and a later click on agree in the first dialog
        // closes that first dialog.
        go(first, "yj_agreement_not_agree");
        assertTrue(latestDialog() instanceof YJAgreementConfirmDialog);
        go(first, "yj_agreement_agree");
        assertFalse(first.isShowing());
        tt().onPostInit(sdk.getSDKConfig());
        assertTrue(latestDialog() instanceof YJAgreementConfirmDialog);
    }

    @Test
    public void registerByAccount() {
        initSdk();
        // signUp takes taken001 first, so the first submit meets the duplicate-account error.
        signUp("taken001", "secret1");
        sdk.clear(false);
        // Cleared so that the only result left is the new account's login.
        results.clear();
        Dialog reg = open(login(), "gr_account_reg", YJRegisterByAccountDialog.class);
        go(reg, OK, "gr_register_account", "taken001", "gr_register_password", "secret2");
        toast("账号已存在");
        // Only the account changes; the password field still holds secret2 from the previous call.
        go(reg, OK, "gr_register_account", "newbie01");
        await(() -> latestDialog() instanceof YJAccountShowDialog);
        assertEquals("[login 10002]", results.toString());
        assertTrue(text(latestDialog(), "yj_show_account").contains("newbie01"));
        // This is the line that the AppLog stub's GameReportHelper.onEventRegister("register",
        // true) writes.
        assertTrue(appLog().contains("register register true"));
    }

    @Test
    public void registerByPhone() {
        initSdk();
        tt().sdkUI.showRegisterDialog(activity, 101, null);
        Dialog d = latestDialog();
        assertEquals(YJRegisterByPhoneDialog.class, d.getClass());
        go(d, SEND, "gr_register_phone", P);
        // The send button is disabled right after a send.
        assertFalse(v(d, SEND).isEnabled());
        go(d, OK, "gr_register_code", "0", "gr_register_password", "secret1");
        toast("验证码错误");
        // Only the code changes; the password field still holds secret1.
        go(d, OK, "gr_register_code", code(1));
        loggedIn(d);
    }

    @Test
    public void phoneCodeLogin() {
        initSdk();
        Dialog d = open(login(), "gr_account_login_reg", YJLoginByPhoneDialog.class);
        // With the server stopped the send fails. The button is disabled at first and must come
        // back enabled by itself before the retry.
        server.stop();
        go(d, SEND, "gr_register_phone", P);
        assertFalse(v(d, SEND).isEnabled());
        await(() -> v(d, SEND).isEnabled());
        server.start();
        // The send made while the server was stopped never reached it, so after this resend its
        // count is 1.
        go(d, SEND);
        go(d, OK, "gr_register_code", code(1));
        loggedIn(d);
    }

    @Test
    public void guestLogin() {
        initSdk();
        Dialog login = login();
        go(login, "yj_tv_login_guest_tip");
        await(() -> latestDialog() instanceof YJAccountShowDialog);
        // The account and password shown must be the ones the SDK now holds for the guest.
        assertTrue(text(latestDialog(), "yj_show_account").contains(sdk.getAccount().getName()));
        assertTrue(text(latestDialog(), "yj_show_password").contains(sdk.getAccount().getPassword()));
        loggedIn(login);
    }

    @Test
    public void bindPhoneThenFindAndResetPassword() {
        initSdk();
        signUp("finder01", "oldpwd1");
        // Event 603 is followed by waiting for the phone binding fragment by its tag.
        sdk.dispatchEvent(603, null);
        View bind = frag("YJBindingPhoneDialogFragment");
        go(bind, SEND, "gr_register_phone", P);
        go(bind, OK, "gr_register_code", code(1));
        toast("绑定成功");
        sdk.clear(false);
        Dialog forget = open(login(), "gr_login_forget_password", YJForgetPwdDialog.class);
        go(forget, "yj_forget_customer");
        // Expects the default contact text, because this test sets none.
        await(() -> "QQ 800-000".equals(text(latestDialog(), "yj_service_contact")));
        Dialog fp = open(forget, "yj_forget_by_phone", YJFindPasswordDialog.class);
        // The next three clicks check input: an empty phone, a five-digit phone and a missing code
        // each give their own toast.
        go(fp, "gr_getcode_forgetpwd_dialog");
        toast("手机号码不能为空");
        go(fp, "gr_getcode_forgetpwd_dialog", "gr_forgetpwd_phone_dialog", "12345");
        toast("手机号码格式错误");
        go(fp, "gr_account_forgetpwd_log_dialog", "gr_forgetpwd_phone_dialog", P);
        toast("验证码不能为空");
        // The phone field still holds P, so this is the second send in the test, read as code(2).
        go(fp, "gr_getcode_forgetpwd_dialog");
        go(fp, "gr_account_forgetpwd_log_dialog", "gr_code_forgetpwd_dialog", code(2));
        await(() -> latestDialog() instanceof YJBoundAccountDialog);
        ViewGroup list = (ViewGroup) v(latestDialog(), "yj_bound_list");
        // The list fills asynchronously, and finder01 must be the only account bound to P.
        await(() -> list.getChildCount() == 1);
        assertEquals("finder01", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        go(latestDialog(), "yj_set_pwd_submit", "yj_set_pwd_password", "newpwd1");
        toast("密码设置成功");
        assertFalse(logsIn("finder01", "oldpwd1"));
        assertTrue(logsIn("finder01", "newpwd1"));
    }

    @Test
    public void customerService() {
        // Set before initSdk, ahead of any request for the contact.
        server.setCustomerService("QQ 12345");
        initSdk();
        go(login(), "yj_login_customer");
        await(() -> v(latestDialog(), "yj_service_contact") != null);
        assertEquals("QQ 12345", text(latestDialog(), "yj_service_contact"));
    }

    @Test
    public void agreementPage() {
        initSdk();
        View hint = v(login(), "yj_agreement_hint");
        String tag = "YJRegisterAgreementDialogFragment";
        // Offsets 6 and 15 fall inside the agreement link and the privacy link of the hint.
        link(hint, 6);
        assertEquals(sdk.getRegisterAgreementUrl(), url(frag(tag), "yj_register_agreement_web"));
        link(hint, 15);
        String privacy = sdk.getRegisterAgreementUrl("#privacy-line");
        // Both links load into the same tagged fragment, so the test waits for the privacy URL
        // instead of asserting it at once.
        await(() -> privacy.equals(url(frag(tag), "yj_register_agreement_web")));
    }

    @Test
    public void realName() {
        initSdk();
        signUp("realnm01", "secret1");
        sdk.dispatchEvent(600, null);
        String tag = "YJFcmDialogFragment";
        // Verification must stay false until the form is submitted.
        assertFalse(sdk.userRealNameVerified());
        View form = frag(tag);
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Window window = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow();
        // The width is 85% of the shorter screen side, cut to an int; for example, 480 by 800
        // pixels gives 408.
        assertEquals((int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.85f), window.getAttributes().width);
        // The id number is 17 digits followed by a final X.
        go(form, "yj_fcm_submit", "yj_fcm_name", "张三", "yj_fcm_id_number", "11010519491231002X");
        toast("实名认证成功");
        assertTrue(sdk.userRealNameVerified());
        // When the form opens again after verification, its close button must end up GONE.
        tt().sdkUI.showRealNameFragment(activity, 1, false, false, null, null);
        await(() -> v(frag(tag), "yj_fcm_close").getVisibility() == View.GONE);
        // With VIEW_TYPE 2 the same event puts the form inside the activity's content view under
        // tag yj_inner_view_600, instead of in a dialog.
        sdk.getSDKConfig().put("VIEW_TYPE", "2");
        sdk.dispatchEvent(600, null);
        assertEquals(android.R.id.content, ((View) frag("yj_inner_view_600").getParent()).getId());
    }

    @Test
    public void changePassword() {
        initSdk();
        signUp("chpwd001", "oldpwd1");
        sdk.dispatchEvent(602, null);
        View f = frag("YJChangePwdDialogFragment");
        go(f, "yj_change_submit", "yj_change_old", "wrong11", "yj_change_new", "newpwd1");
        toast("原密码错误");
        // Only the old-password field changes; the new-password field still holds newpwd1.
        go(f, "yj_change_submit", "yj_change_old", "oldpwd1");
        toast("密码修改成功");
        assertFalse(logsIn("chpwd001", "oldpwd1"));
        assertTrue(logsIn("chpwd001", "newpwd1"));
    }

    @Test
    public void tipDialog() {
        initSdk();
        boolean[] ok = {false};
        tt().sdkUI.showTipDialog(activity, "余额不足", "充值", "关闭", (d, w) -> ok[0] = true);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("余额不足", shadowOf(tip).getMessage().toString());
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, so the positive
        // button must read 充值 and the negative one 关闭.
        assertEquals("充值关闭", tip.getButton(-1).getText() + "" + tip.getButton(-2).getText());
        tip.getButton(-1).performClick();
        await(() -> ok[0] && !tip.isShowing());
    }

    @Test
    public void dfThemeProgressAndLayouts() {
        initSdk();
        ThemeController t = YJThemeFactory.get();
        assertTrue(t instanceof DFTheme);
        sdk.login(activity);
        // The progress box is the first child of the dialog's content. Its background, its icon
        // and its white label are checked against the theme.
        ViewGroup box = (ViewGroup) ((ViewGroup) latestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(t.getProgressBackground(), shadowOf(box.getBackground()).getCreatedFromResId());
        assertEquals(t.getProgressIcon(), shadowOf(((ImageView) box.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(Color.WHITE, ((TextView) box.getChildAt(1)).getCurrentTextColor());
        // Each layout name the theme gives must resolve to a layout that inflates.
        for (String name : new String[]{t.loginHistoryAccountItemLayout(), t.floatViewMenu(0), t.homeLayout(), t.gzhLayout()}) {
            assertNotNull(LayoutInflater.from(activity).inflate(t.getResource().layout(name), null));
        }
    }
}
