/*
 * Base class for the SDK's Robolectric tests. Before each test it resets the static singletons an
 * earlier test could leave behind and starts a StandInServer. It then builds an activity with
 * phone-state and storage permissions granted, points the SDK's DOMAIN setting at the server, and
 * gets the presenter from YJAPI. Subclasses use its helpers to wait on the main looper, init, sign
 * up, find, type into or click dialog views by resource id name, and read what the callback and
 * the AppLog tag recorded.
 */
package com.selvora.game.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selvora.game.sdk.base.IPresenter;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.utils.PermissionHelper;
import com.selvora.mobile.utils.YJSharePreferences;
import com.selvora.sdk.SelvoraTouTiaoSDK;
import com.selvora.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server, a game activity and the SDK the way a game gets it, with the
 * singletons of an earlier test cleared. Results of the game's callback land in {@link #results}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SDKTestBase {
    protected StandInServer server;
    protected Activity activity;
    protected IPresenter sdk;
    /**
     * Each callback appends a short text such as "init 1" or "login 10001", so a test can compare
     * the whole history as one string.
     */
    protected final List<String> results = new ArrayList<>();
    protected final YJAPI.SDKCallBack callback = new YJAPI.SDKCallBack() {
        @Override
        public void onInitResult(int code) {
            results.add("init " + code);
        }

        @Override
        public void onLoginResult(YJToken token) {
            results.add("login " + token.getUserID());
        }

        @Override
        public void onPayResult(int code) {
            results.add("pay " + code);
        }
    };

    @Before
    public void startSdk() throws Exception {
        // These fields are cleared by reflection so that no object from an earlier test carries
        // over into this one.
        setStatic(YJAPI.class, "presenter", null);
        setStatic(SelvoraTouTiaoSDK.class, "instance", null);
        setStatic(YJLoginDialog.class, "instance", null);
        setStatic(PermissionHelper.class, "instance", null);
        YJSharePreferences.isInitFinish = false;
        // SDKManager's config field is also private, and nulling it keeps settings a previous test
        // put, such as CHANNEL, from carrying over.
        Field config = SDKManager.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(SDKManager.getManager(), null);
        server = new StandInServer(0);
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SDKManager.getManager().setContext(activity);
        // DOMAIN is set to this test's server URL before the presenter is made. The URLs in
        // PresenterTest show that requests are built on it.
        SDKManager.getManager().getSDKConfig().put("DOMAIN", server.url());
        sdk = YJAPI.getInstance(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, and on timeout the test fails with "timed out". Each
        // pass idles the main looper so posted work runs, then sleeps 5 ms so server answers can
        // come in.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets answers already on their way arrive. */
    protected static void settle() {
        // Waits a fixed 300 ms while still idling the looper, by awaiting a condition that only
        // the passing of time makes true.
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Init with the agreement already accepted, until the game hears onInitResult(1). */
    protected void initSdk() {
        // Accepting the privacy agreement first lets init run its whole chain.
        YJSharePreferences.setPrivacyAgreement(activity, true);
        sdk.init(activity, callback);
        await(() -> results.contains("init 1"));
    }

    /** Every line written under the AppLog stand-in's tag. */
    protected static String appLog() {
        StringBuilder lines = new StringBuilder();
        // Joins the message of every ShadowLog entry under the AppLog tag, one per line, in the
        // order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    /** Registers an account through the connector, which logs it in. */
    protected void signUp(String name, String password) {
        // Success is detected by polling isLogged, not through the third argument, which is null.
        sdk.openConnection().registerByAccount(name, password, null);
        await(() -> sdk.isLogged());
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static <T extends View> T view(Dialog dialog, String idName) {
        // Looks up the id by name among the dialog's package resources. An unknown name gives id
        // 0.
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName());
        return dialog.findViewById(id);
    }

    protected static void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    protected static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
    }
}
