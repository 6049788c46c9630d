/*
 * A sample game screen that fetches the SDK presenter and registers itself as the receiver of
 * init, login and pay results. It starts login as soon as init reports success and only prints the
 * other results. Its lifecycle and permission callbacks are passed on to the SDK, which uses them
 * to track the current activity and to finish permission requests.
 */
package com.selvora.example;

import android.app.Activity;
import android.os.Bundle;

import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJToken;
import com.selvora.game.sdk.base.IPresenter;

/**
 * The example game: gets the SDK, initialises it, logs in once init succeeds, forwards its
 * lifecycle and permission results, and prints every result the SDK gives.
 */
public class ExampleActivity extends Activity implements YJAPI.SDKCallBack {
    private IPresenter sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance must run before the onCreate and init calls below, because both use the
        // presenter it returns.
        sdk = YJAPI.getInstance(this);
        sdk.onCreate(this);
        sdk.init(this, this);
    }

    @Override
    public void onInitResult(int code) {
        System.out.println("onInitResult(" + code + ")");
        // Only code 1 leads to login; any other code leaves the player logged out.
        if (code == 1) {
            sdk.login(this);
        }
    }

    @Override
    public void onLoginResult(YJToken token) {
        System.out.println("onLoginResult(" + token + ")");
    }

    @Override
    public void onPayResult(int code) {
        System.out.println("onPayResult(" + code + ")");
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK hears of a pause or destroy before the activity's own handling, and of a resume
        // after it.
        sdk.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
