/*
 * Robolectric tests that drive the SDK presenter from init through login against the
 * StandInServer. They check the request counts and parameters the server saw, the dialogs and
 * toasts shown, and the codes the game callback writes into results. Private helpers set manifest
 * meta-data, register an account and then reset the SDK, open the login dialog, and fill in and
 * submit it. Most tests begin with initSdk so that the init chain has finished before login is
 * tried.
 */
package com.selvora.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.dialog.YJWelcomeDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Init, login, announcements, the version check and the rules of the init and login chain. */
public class InitLoginTest extends SDKTestBase {

    /**
     * Edits the application's manifest meta-data in place through the Robolectric package manager.
     * Integer values go in with putInt. Any other value is cast to Boolean, so passing another
     * type throws ClassCastException.
     */
    private void meta(String key, Object value) {
        android.os.Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        if (value instanceof Integer) {
            meta.putInt(key, (Integer) value);
        } else {
            meta.putBoolean(key, (Boolean) value);
        }
    }

    /**
     * signUp leaves the account logged in. clear(false) and emptying results let the test's own
     * assertions on results see only what happens afterwards, while the account still exists on
     * the server.
     */
    private void register(String name, String password) {
        signUp(name, password);
        sdk.clear(false);
        results.clear();
    }

    /**
     * Waits until the dialog is both the latest one and showing, because login can reach it only
     * after queued work on the main looper has run.
     */
    private YJLoginDialog loginDialog() {
        sdk.login(activity);
        await(() -> latestDialog() instanceof YJLoginDialog && latestDialog().isShowing());
        return (YJLoginDialog) latestDialog();
    }

    /**
     * Ticks the agreement box before clicking log in. Without it, checkLoginInputText refuses the
     * input, as loginDialogChecksItsInput shows.
     */
    private void submit(Dialog dialog, String account, String password) {
        type(dialog, "gr_account_login_account", account);
        type(dialog, "gr_account_login_password", password);
        ((android.widget.CheckBox) view(dialog, "gr_cb_agreement")).setChecked(true);
        click(dialog, "gr_account_login_log");
    }

    @Test
    public void initReadsIdsAndActivatesThePlugin() {
        // Sets ANDROID_ID so the test can see it come back as the device id and as the device_id
        // parameter of /sdk/login_type.
        android.provider.Settings.Secure.putString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3");
        initSdk();
        assertEquals("100", sdk.getAgentId());
        assertEquals(1, server.count("/sdk/activate"));
        assertEquals(1, sdk.getLoginType());
        assertEquals("a1b2c3", sdk.getDeviceId());
        assertEquals("a1b2c3", server.lastParams("/sdk/login_type").get("device_id"));
        assertEquals("SelvoraTouTiaoSDK", YJState.get().pluginName);
        assertTrue(appLog().contains("init aid=100001 channel=100"));
    }

    @Test
    public void autoInitZeroAnswersAtOnceAndLoginBeforeInitDoesNothing() {
        // Login before init shows no dialog at all.
        sdk.login(activity);
        assertNull(latestDialog());
        // With YJSDK_AUTO_INIT set to 0, init answers "init 0" synchronously, since no await
        // precedes the assertion. No /sdk/login_type request is made.
        meta("YJSDK_AUTO_INIT", 0);
        sdk.init(activity, callback);
        assertEquals("[init 0]", results.toString());
        assertEquals(0, server.count("/sdk/login_type"));
    }

    @Test
    public void channelSettingOverridesAgentAndSite() {
        // A CHANNEL setting of the form agent_site, here 7_8, splits into agent id 7 and site id 8
        // in place of the defaults. This test calls init_sdk directly rather than init.
        sdk.getSDKConfig().put("CHANNEL", "7_8");
        sdk.init_sdk(activity, callback);
        assertEquals("7", sdk.getAgentId());
        assertEquals("8", sdk.getSiteId());
    }

    @Test
    public void serverReportFlagIsSavedUnlessMinusTwoOrAlreadySet() {
        // A flag of -2 leaves IS_SDK_REPORT unset.
        server.setFloatInfo("{\"isSdkReport\":-2}");
        initSdk();
        assertFalse(sdk.getSDKConfig().contains("IS_SDK_REPORT"));
        // 0 is served first and 1 second, yet the saved value stays "0" both times. The first run
        // stores 0, and the second finds the setting already present.
        for (String flag : new String[]{"0", "1"}) {
            server.setFloatInfo("{\"isSdkReport\":" + flag + "}");
            int requests = server.count("/sdk/login_type");
            sdk.init(activity, callback);
            // Each re-init is awaited by a new /sdk/login_type request, counted before the call.
            await(() -> server.count("/sdk/login_type") > requests);
            assertEquals("0", sdk.getSDKConfig().getString("IS_SDK_REPORT"));
        }
    }

    @Test
    public void failedLoginTypeAnswersInitZero() {
        // A login type of -1 makes init answer 0. The agreement is accepted first so that init
        // gets as far as asking for the login type.
        server.setLoginType(-1);
        YJShareAgree();
        sdk.init(activity, callback);
        await(() -> results.contains("init 0"));
    }

    private void YJShareAgree() {
        com.selvora.mobile.utils.YJSharePreferences.setPrivacyAgreement(activity, true);
    }

    @Test
    public void deniedDevicePermissionsLetLoginBeTriedAgain() {
        // Starts from the state failedLoginTypeAnswersInitZero leaves, where init answered 0.
        failedLoginTypeAnswersInitZero();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // With READ_PHONE_STATE denied, login shows a progress dialog and requests the permission
        // from the activity.
        sdk.login(activity);
        Dialog progress = latestDialog();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A denial closes the progress dialog. After the permission is granted and login type 1 is
        // served, a retried login must reach the login dialog.
        sdk.onRequestPermissionsResult(activity, asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(progress.isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server.setLoginType(1);
        loginDialog();
    }

    @Test
    public void announcementIsShownAndARestrictingOneStopsInit() {
        // The third argument marks the type-1 announcement as restricting. Init stops after
        // showing it, so /sdk/float_info is never requested and the game gets no init result.
        server.setAnnouncement(1, "停服维护", true);
        YJShareAgree();
        sdk.init(activity, callback);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("停服维护", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        await(() -> server.count("/sdk/announcement") == 1);
        assertEquals(0, server.count("/sdk/float_info"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void accountLoginGivesTheServersUidAndARefusalToasts() {
        initSdk();
        register("player01", "secret1");
        YJLoginDialog dialog = loginDialog();
        // A wrong password leaves the SDK logged out and shows the refusal toast.
        submit(dialog, "player01", "wrong!!");
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sdk.isLogged());
        // The right password logs in with uid 10001 from the server and closes the dialog.
        submit(dialog, "player01", "secret1");
        await(() -> sdk.isLogged());
        assertEquals("[login 10001]", results.toString());
        assertFalse(dialog.isShowing());
        assertEquals("player01", sdk.getAccount().getName());
        // Logging in again while already logged in shows a toast and still adds a second entry to
        // results.
        sdk.login(activity);
        assertEquals("当前已登录", ShadowToast.getTextOfLatestToast());
        assertEquals(2, results.size());
        sdk.logout(activity);
        // After logout, a fresh login dialog comes up with the last account name already filled
        // in.
        assertEquals("player01", ((android.widget.TextView) view(loginDialog(), "gr_account_login_account")).getText().toString());
    }

    @Test
    public void loginDialogChecksItsInput() {
        initSdk();
        YJLoginDialog dialog = loginDialog();
        // Each check fails on its first unmet rule, and each failure has its own toast. The rules
        // are tried in order: the five-character account "short", then the five-character password
        // "12345", then the unticked agreement.
        assertFalse(dialog.checkLoginInputText("short", "secret1"));
        assertEquals("账号长度为6-20位", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.checkLoginInputText("player01", "12345"));
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.checkLoginInputText("player01", "123456"));
        assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedAutoLoginAccountIsWelcomedAndEntersOrSwitches() {
        initSdk();
        register("player02", "secret2");
        // Storing the account makes the next login show the welcome dialog with that account's
        // name, instead of the login dialog.
        sdk.setAccount("player02", "secret2");
        sdk.login(activity);
        await(() -> latestDialog() instanceof YJWelcomeDialog);
        Dialog welcome = latestDialog();
        assertTrue(((android.widget.TextView) view(welcome, "yj_welcome_text")).getText().toString().contains("player02"));
        // The switch button replaces the welcome dialog with the login dialog.
        click(welcome, "yj_welcome_switch");
        assertTrue(latestDialog() instanceof YJLoginDialog);
        // After dismissing, the next login brings the welcome back, and its enter button completes
        // the login.
        latestDialog().dismiss();
        sdk.login(activity);
        await(() -> latestDialog() instanceof YJWelcomeDialog && latestDialog().isShowing());
        click(latestDialog(), "yj_welcome_enter");
        await(() -> sdk.isLogged());
    }

    @Test
    public void forcedNewVersionPromptsAndDoesNotLogIn() {
        initSdk();
        // A forced new version turns login into an update prompt instead of the login dialog. The
        // prompt's positive button starts an activity whose data is the version's download
        // address.
        server.setVersion("http://127.0.0.1/new.apk", true);
        sdk.login(activity);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，请更新后进入游戏", shadowOf(prompt).getMessage().toString());
        assertFalse(latestDialog() instanceof YJLoginDialog);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper so the work posted by the click runs before the started activity is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/new.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tokenTriggersTheSecondAnnouncement() {
        initSdk();
        register("player03", "secret3");
        // Logging in with a type-2 announcement on the server makes the SDK request
        // /sdk/announcement again with type 2.
        server.setAnnouncement(2, "欢迎新玩家", false);
        submit(loginDialog(), "player03", "secret3");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("2", server.lastParams("/sdk/announcement").get("type"));
    }
}
