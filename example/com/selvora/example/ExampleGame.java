/*
 * Runs the sample activity under Robolectric against a local HTTP server and points the SDK's
 * DOMAIN setting at that server. A polling loop runs queued main-thread work and answers each new
 * permission request as granted. It stops once an SDK dialog shows a non-empty title, or after
 * fifteen seconds. The server is stopped in a finally block, even when setup or polling throws.
 */
package com.selvora.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.selvora.game.sdk.SDKManager;
import com.selvora.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the example game: the stand-in server on a free loopback port, the game activity under
 * Robolectric, the player allowing the permissions the SDK asks for. Prints what came back and
 * the title of the SDK screen that is showing. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() throws Exception {
        // Port 0 is passed so the server takes a free port; url() then gives the address the SDK
        // must call.
        StandInServer server = new StandInServer(0);
        server.start();
        try {
            // The context must be set before getSDKConfig, which reads the properties asset
            // through it, and DOMAIN is overridden before setup() creates the activity.
            SDKManager.getManager().setContext(RuntimeEnvironment.getApplication());
            SDKManager.getManager().getSDKConfig().put("DOMAIN", server.url());
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            ExampleActivity game = controller.get();
            long end = System.currentTimeMillis() + 15000;
            String title = null;
            ShadowActivity.PermissionsRequest answered = null;
            // Work posted to the main looper, such as the connector's answers, runs only when
            // idle() is called, so the loop pumps it about every 10 ms.
            while (title == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
                // getLastRequestedPermission keeps returning the latest request, so the identity
                // check answers each request only once.
                if (request != null && request != answered) {
                    answered = request;
                    // Permissions are granted in the shadow application, and the result is then
                    // delivered to the activity by hand with every entry set to
                    // PERMISSION_GRANTED.
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                    int[] granted = new int[request.requestedPermissions.length];
                    java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                }
                title = screenTitle();
                Thread.sleep(10);
            }
            System.out.println("SDK screen: " + title);
            // Pausing and destroying run the activity's forwarding, so the SDK gets onPause and
            // onDestroy before the server stops.
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the text of the yj_dialog_title view in the latest dialog. It returns null when
     * there is no dialog, the dialog is hidden, the view is absent or its text is empty, which
     * keeps the caller polling.
     */
    private static String screenTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        int id = dialog.getContext().getResources().getIdentifier("yj_dialog_title", "id", dialog.getContext().getPackageName());
        TextView title = dialog.findViewById(id);
        return title == null || title.getText().length() == 0 ? null : title.getText().toString();
    }
}
