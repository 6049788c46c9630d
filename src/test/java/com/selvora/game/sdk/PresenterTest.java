/*
 * Robolectric tests of presenter calls that do not pass through the login screens. They cover
 * runtime permission requests and their answers, URLs built from the server domain and the device,
 * game and user ids, and game settings such as custom data and screen orientation.
 */
package com.selvora.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.selvora.mobile.utils.PermissionHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Permissions, URLs and the game's settings. */
public class PresenterTest extends SDKTestBase {
    /**
     * Filled by the callbacks in ask, in the order they fire, as "granted key" or "denied
     * permission".
     */
    private final List<String> answers = new ArrayList<>();

    private void ask() {
        sdk.requestPermission(activity, "camera", new PermissionHelper.PermissionGrantedCallback() {
            @Override
            public void onPermissionGranted(String key, String... permission) {
                answers.add("granted " + key);
            }
        }, new PermissionHelper.PermissionDeniedCallback() {
            @Override
            public boolean onPermissionDenied(String key, String... permission) {
                answers.add("denied " + permission[0]);
                return false;
            }
        }, Manifest.permission.CAMERA);
    }

    @Test
    public void permissionsAreAskedAndAnswered() {
        // Before initSdk, the request is answered granted at once, without a system prompt.
        ask();
        assertEquals("[granted camera]", answers.toString());
        initSdk();
        assertTrue(sdk.hasPermission(Manifest.permission.READ_PHONE_STATE));
        // After init, the same request goes to the activity as a real permission request.
        ask();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] camera = {Manifest.permission.CAMERA};
        // Answering it denied records the denial under the permission's name.
        sdk.onRequestPermissionsResult(activity, code, camera, new int[]{PackageManager.PERMISSION_DENIED});
        ask();
        // The third request is left unanswered. Granting the permission and then resuming the
        // activity delivers "granted camera".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        sdk.onResume(activity);
        assertEquals("[granted camera, denied android.permission.CAMERA, granted camera]", answers.toString());
        // Once the permission is held, a fourth request is answered granted at once, making four
        // answers.
        ask();
        assertEquals(4, answers.size());
    }

    @Test
    public void urlsAreBuiltFromTheDomainsAndIds() {
        android.provider.Settings.Secure.putString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "dev1");
        initSdk();
        signUp("player07", "secret1");
        String domain = "http://127.0.0.1:18088";
        // With device id dev1, the H5 URL carries game 1001, the device, agent 100 and site 200 as
        // query parameters.
        assertEquals(domain + "/h5?game_id=1001&device_id=dev1&agent_id=100&site_id=200", sdk.getH5WebUrl());
        assertEquals(domain + "/agreement?game_id=1001&version=1.0.0", sdk.getRegisterAgreementUrl());
        // A suffix passed in is appended after the query, here as an anchor.
        assertEquals(domain + "/agreement?game_id=1001&version=1.0.0#privacy-line", sdk.getRegisterAgreementUrl("#privacy-line"));
        String login = sdk.getGameLoginUrl("2.0");
        assertTrue(login, login.startsWith(domain + "/game/login?game_id=1001&version=2.0&"));
        // The login URL ends with the uid, name and session of the account that signUp logged in.
        assertTrue(login, login.contains("&uid=10001&uname=player07&sessionid=" + sdk.getSessionId()));
    }

    @Test
    public void gameSettingsFollowTheRules() {
        assertEquals(1001, sdk.getGameId());
        assertEquals(67, sdk.getChannelId());
        assertEquals("1.0.0", sdk.getGameVersion());
        assertEquals("0", sdk.getRegTime());
        // Custom data comes back by key, and a missing key returns the default given.
        sdk.addCustomData("vip", 3);
        assertEquals(Integer.valueOf(3), sdk.getCustomData("vip", 0));
        assertEquals("none", sdk.getCustomData("missing", "none"));
        // Orientation settings 0, 1 and 2 are stored as 1, 0 and 4 respectively.
        int[] expected = {1, 0, 4};
        for (int i = 0; i < 3; i++) {
            sdk.setScreenOrientation(i);
            assertEquals(expected[i], YJState.get().screenOrientation);
        }
        // clear(false) drops custom data, so vip falls back to the default 0.
        sdk.clear(false);
        assertEquals(0, (int) sdk.getCustomData("vip", 0));
    }
}
