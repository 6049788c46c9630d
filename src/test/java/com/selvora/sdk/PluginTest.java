/*
 * Robolectric tests of the presenter calls that reach the SelvoraTouTiaoSDK plugin: pay, role
 * data, logout and switch, exit, ads, custom calls and lifecycle. The plugin's reports are checked
 * as lines logged under AppLog and as requests counted on the server. The pay helper chooses the
 * first item of the pay dialog, reads the order from the cashier intent, and can mark the order
 * paid. It then resumes the activity until the game gets a pay result and the server's request
 * counts settle.
 */
package com.selvora.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.selvora.game.sdk.SDKTestBase;
import com.selvora.game.sdk.YJPayParams;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.plugin.ad.AdListener;
import com.selvora.game.sdk.plugin.ad.AdOptions;
import com.selvora.mobile.dialog.YJLoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The plugin calls through the presenter, and the TT plugin's report rules. */
public class PluginTest extends SDKTestBase {

    /** Pays, picks WeChat and comes back from the cashier page; returns the order id. */
    private String pay(int price, boolean paid) {
        YJPayParams params = new YJPayParams();
        params.setProductId("p" + price);
        params.setProductName("金币");
        params.setPrice(price);
        // Resets ShadowAlertDialog so the wait below sees this payment's dialog, not one left from
        // an earlier pay.
        ShadowAlertDialog.reset();
        sdk.pay(activity, params);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 0 is the first pay choice, and the cashier intent it starts carries the order id
        // and pay_type 10.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent cashier = shadowOf(activity).getNextStartedActivity();
        String order = Uri.parse(cashier.getDataString()).getQueryParameter("order_id");
        assertEquals("10", Uri.parse(cashier.getDataString()).getQueryParameter("pay_type"));
        if (paid) {
            // A paid order ends as -153 and an unpaid one as -154, as the tests below assert.
            server.markPaid(order);
        }
        int before = results.size();
        // Resuming the activity makes the SDK check the pay state and answer the game.
        sdk.onResume(activity);
        await(() -> results.size() > before);
        // The TT plugin asks for the pay state of its kept order as well.
        await(() -> server.count("/pay/state") == 2 * server.count("/pay/order"));
        // Once /pay/state has been hit twice for every order, settle lets any late answers arrive
        // before the next pay or assertion.
        settle();
        return order;
    }

    private static int count(String text, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so a match at the very end is still
        // counted. The part is treated as a regex, and the parts passed here hold no special
        // characters.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void payNeedsLoginAndAnUnpaidOrderIsReportedNotPaid() {
        initSdk();
        // Paying before any login answers -181 at once, after the "init 1" from initSdk.
        sdk.pay(activity, new YJPayParams());
        assertEquals("[init 1, pay -181]", results.toString());
        signUp("payer001", "secret1");
        pay(120, false);
        assertEquals("pay -154", results.get(results.size() - 1));
        // An unpaid order still sends its price, 120, to /pay/order, but logs no purchase.
        assertEquals("120", server.lastParams("/pay/order").get("price"));
        assertFalse(appLog().contains("purchase"));
        // With an expired session, pay answers -1.
        sdk.setSessionId("expired");
        sdk.pay(activity, new YJPayParams());
        await(() -> results.contains("pay -1"));
    }

    @Test
    public void paidOrderUploadsOnceByCurrentPayment() {
        initSdk();
        signUp("payer002", "secret1");
        pay(120, true);
        assertEquals("pay -153", results.get(results.size() - 1));
        await(() -> appLog().contains("purchase"));
        // A paid order of 120 logs exactly one purchase line, marked with the current filter.
        assertEquals(1, count(appLog(), "purchase game_currency_current_filter 金币 p120 1 wechat ¥ true 120"));
    }

    @Test
    public void reportLevelUsesTheTotalOnlyAboveTheLimit() {
        initSdk();
        signUp("payer003", "secret1");
        pay(100, true);
        await(() -> server.count("/tt/report_level") == 1);
        pay(30, true);
        await(() -> appLog().contains("purchase"));
        // After paying 100 and then 30, the only purchase line is for the 30 payment, marked with
        // the total filter and amount 30.
        assertEquals("purchase game_currency_total_filter 金币 p30 1 wechat ¥ true 30\n", appLog().substring(appLog().indexOf("purchase")));
    }

    @Test
    public void onlyWechatAndAlipayPaymentsUpload() {
        initSdk();
        signUp("payer004", "secret1");
        pay(120, false);
        // A result with pay type 12 instead of 10 makes no /tt/report_level request.
        SelvoraTouTiaoSDK.getInstance().payResultCallback(-153, 12, "120");
        assertEquals(0, server.count("/tt/report_level"));
    }

    /**
     * Submits role data with a fixed role id, name and server. Only the data type and level vary.
     */
    private void submit(int type, int level) {
        YJUserExtraData data = new YJUserExtraData();
        data.setDataType(type);
        data.setRoleID("r1");
        data.setRoleName("勇者");
        data.setRoleLevel(level);
        data.setServerID("s1");
        sdk.submitExtendData(activity, data);
    }

    @Test
    public void roleDataIsStoredAndReported() {
        initSdk();
        submit(4, 6);
        // Type 4 at level 6 logs no register line, while the later type 4 at level 3 yields
        // exactly one.
        assertFalse(appLog().contains("register"));
        submit(2, 1);
        submit(3, 1);
        submit(4, 3);
        assertEquals(1, count(appLog(), "register register true"));
        // Types 2, 3 and 4 log, in that order, create_gamerole with the role name, login
        // enter_game, and update_level with the level.
        assertTrue(appLog().contains("create_gamerole 勇者\nlogin enter_game true\nupdate_level 3"));
        // All four submissions reach /sdk/role. With no one logged in, the user id is sent as
        // "nologin".
        await(() -> server.count("/sdk/role") == 4);
        assertEquals("勇者", server.lastParams("/sdk/role").get("role_name"));
        assertEquals("nologin", server.lastParams("/sdk/role").get("user_id"));
    }

    @Test
    public void lowLevelUpRegistersOnce() {
        initSdk();
        submit(4, 3);
        submit(4, 4);
        // A second low level-up, to 4, adds no further register line.
        assertEquals(1, count(appLog(), "register register true"));
    }

    @Test
    public void reportingOffSkipsEveryReport() {
        // An isSdkReport of 0 at init turns reporting off, so role data, sign-up and lifecycle
        // calls log nothing under AppLog.
        server.setFloatInfo("{\"isSdkReport\":0}");
        initSdk();
        submit(2, 1);
        signUp("quiet001", "secret1");
        sdk.onResume(activity);
        sdk.onPause(activity);
        assertEquals("", appLog());
    }

    @Test
    public void logoutClearsAndSwitchShowsTheLoginDialog() {
        initSdk();
        signUp("player09", "secret1");
        sdk.setAccount("player09", "secret1");
        // Calling the plugin's onLoginResult directly logs the user id 10001. Switching account
        // then logs out, logs the id as null and opens the login dialog.
        SelvoraTouTiaoSDK.getInstance().onLoginResult(true);
        assertTrue(appLog().contains("setUserUniqueID 10001"));
        sdk.switchAccount(activity);
        assertFalse(sdk.isLogged());
        assertTrue(appLog().endsWith("setUserUniqueID null\n"));
        await(() -> latestDialog() instanceof YJLoginDialog && latestDialog().isShowing());
    }

    @Test
    public void exitAsksAndFinishes() {
        initSdk();
        // Exit shows a confirm dialog, and its positive button finishes the activity once the
        // looper has run.
        sdk.exit(activity);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsAnswerNoneShownAndCallsReachThePlugin() {
        initSdk();
        final boolean[] shown = {true};
        // The listener is answered synchronously with false. shown starts as true, so the
        // assertion proves the listener ran.
        sdk.showAd(activity, 1, new AdOptions(), new AdListener() {
            @Override
            public void onAdResult(boolean adShown, String message) {
                shown[0] = adShown;
            }
        });
        assertFalse(shown[0]);
        // call passes a method name through to the plugin and returns its answer, here a version
        // string.
        assertEquals("1.9.6", sdk.call("getCustomVersion"));
    }

    @Test
    public void lifecycleReachesAppLog() {
        initSdk();
        sdk.onResume(activity);
        sdk.onPause(activity);
        // onResume and onPause are the last two lines logged, in the order they were called.
        assertTrue(appLog().endsWith("onResume\nonPause\n"));
    }
}
