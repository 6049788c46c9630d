/*
 * The one contract a game codes against: setup and init, settings and ids, account state, the
 * login, pay, exit and ad flows, custom data, lifecycle forwarding and permissions. Server work
 * goes through the IConnector that openConnection returns, and channel work through the
 * PluginEventHandler that onGameActivated returns. The comments below mark the spots where a
 * signature fixes how a caller must use the call.
 */
package com.selvora.game.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.selvora.game.sdk.InitConfig;
import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJPayParams;
import com.selvora.game.sdk.YJSDKParams;
import com.selvora.game.sdk.YJToken;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.game.sdk.net.model.FloatWinInfoData;
import com.selvora.game.sdk.net.model.GameInfoData;
import com.selvora.game.sdk.net.model.LoginResultBean;
import com.selvora.game.sdk.plugin.PluginEventHandler;
import com.selvora.game.sdk.plugin.ad.AdListener;
import com.selvora.game.sdk.plugin.ad.AdOptions;
import com.selvora.mobile.utils.PermissionHelper;

/**
 * What a game calls on the SDK, obtained from {@link YJAPI#getInstance(android.content.Context)}.
 */
public interface IPresenter {
    void setInitConfig(InitConfig config);

    InitConfig getInitConfig();

    void init(Activity activity, YJAPI.SDKCallBack callBack);

    void init_sdk(Activity activity, YJAPI.SDKCallBack callBack);

    YJAPI.SDKCallBack getSDKCallBack();

    void setDebug(boolean debug);

    /**
     * Requests made through the returned connector answer on the main thread, so a caller can
     * update views straight from the callback.
     */
    IConnector openConnection();

    int getGameId();

    String getAppKey();

    String getGameVersion();

    String getChannelKey();

    int getChannelId();

    String getAgentId();

    String getSiteId();

    String getDeviceId();

    String getGameLoginUrl(String appVersion);

    String getH5WebUrl();

    String getRegisterAgreementUrl();

    String getRegisterAgreementUrl(String ext);

    int getLoginType();

    GameInfoData getGameData();

    boolean hideWindow(boolean def);

    FloatWinInfoData getFloatWinInfo();

    Bundle getMetaData();

    YJSDKParams getSDKConfig();

    YJToken getToken();

    void setToken(YJToken token);

    String getSessionId();

    void setSessionId(String sessionId);

    void setUserInfo(LoginResultBean info);

    LoginResultBean getUserInfo();

    boolean userRealNameVerified();

    AccountInfo getAccount();

    String getRegTime();

    void setAccount(String name, String pwd);

    void clear(boolean removeAccount);

    void login(Activity activity);

    void switchAccount(Activity activity);

    void logout(Activity activity);

    void submitExtendData(Activity activity, YJUserExtraData extraData);

    void exit(Activity activity);

    void pay(Activity activity, YJPayParams params);

    /**
     * showAd has the same parameters as the plugin's showAd in IPluginEvent, less nothing but its
     * receiver, so the options and listener can be handed on unchanged.
     */
    void showAd(Activity activity, int type, AdOptions options, AdListener listener);

    <T> void addCustomData(String name, T data);

    <T> T getCustomData(String name, T def);

    void setScreenOrientation(int orientation);

    ILoginCredentials getLoginCredentials();

    boolean isLogged();

    /**
     * dispatchEvent takes the same int-and-Bundle pair as IPluginEvent.dispatch.
     */
    void dispatchEvent(int event, Bundle args);

    /**
     * Unlike IActivityListener, these lifecycle methods are abstract, so every implementation must
     * define each one, even as an empty body.
     */
    void onCreate(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onNewIntent(Activity activity, Intent newIntent);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void handleIntent(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onBackPressed(Activity activity);

    boolean hasPermission(String permissionName);

    /**
     * The key is a separate argument from the permission names, which come last as varargs; the
     * granted and denied callbacks are distinct objects, so a caller supplies both.
     */
    void requestPermission(Activity activity, String key, PermissionHelper.PermissionGrantedCallback callback, PermissionHelper.PermissionDeniedCallback deniedCallback, String... permissions);

    /**
     * This has the same parameters as Activity.onRequestPermissionsResult plus the activity, so a
     * game can forward the platform's result unchanged.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * call has the same shape as IPluginEvent.invokeMethod; it returns Object, so the caller must
     * cast the result to the type it expects.
     */
    Object call(String method, Object... args);

    Bundle getExtra();

    /**
     * The return is a PluginEventHandler, through which the channel plugin is reached.
     */
    PluginEventHandler onGameActivated();
}
