/*
 * Central presenter behind the SDK's public calls. It reads manifest metadata and host settings
 * into the shared YJState singleton, runs start-up (device IDs, announcement check,
 * floating-window info, login type), and gates login and payment with status flags. It forwards
 * game and activity events first to the SDKRequestCallback's activity listener and then to the
 * current plugin event handler. Init must come first: init resolves the agent and site IDs that
 * login requires, then runs initSDK, checkAnnouncement, requestLoginState and the login-type
 * request. Network replies come back through SDKRequestCallback, which calls the
 * OnResponseListener methods at the end of this class; those update the pay and transfer state.
 */
package com.selvora.game.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selvora.common.DataContainer;
import com.selvora.common.Log;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.base.IConnector;
import com.selvora.game.sdk.base.ILoginCredentials;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.net.DefaultCallback;
import com.selvora.game.sdk.net.RequestCallback;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.game.sdk.net.model.FloatWinInfoData;
import com.selvora.game.sdk.net.model.GameInfoData;
import com.selvora.game.sdk.net.model.LoginResultBean;
import com.selvora.game.sdk.net.service.UrlBuilder;
import com.selvora.game.sdk.plugin.IPluginEvent;
import com.selvora.game.sdk.plugin.PluginEventHandler;
import com.selvora.game.sdk.plugin.ad.AdListener;
import com.selvora.game.sdk.plugin.ad.AdOptions;
import com.selvora.mobile.AnnouncementManager;
import com.selvora.mobile.YJVersionUpdateService;
import com.selvora.mobile.dialog.DialogClickListener;
import com.selvora.mobile.dialog.YJZhuanduanDialog;
import com.selvora.mobile.utils.MiitHelper;
import com.selvora.mobile.utils.PermissionHelper;
import com.selvora.mobile.utils.Utils;
import com.selvora.mobile.utils.YJDownloadApk;
import com.selvora.mobile.utils.YJSharePreferences;
import com.selvora.theme.YJThemeFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class SDKPresentImpl implements IPresenter, SDKRequestCallback.OnResponseListener {

    /**
     * Three-state values shared by preLoginStatus and initStatus; the guards in init and login
     * only test for STATUS_PROGRESS, so a finished state does not block a new call.
     */
    private static final int STATUS_WAIT = 0;
    private static final int STATUS_PROGRESS = 1;
    private static final int STATUS_FINISH = 2;
    /**
     * Set by init_sdk from Utils and possibly replaced by the channel string; login refuses to run
     * while either this or mSiteId is still null.
     */
    private String mAgentId = null;
    private String mSiteId = null;
    /**
     * Filled only inside the device-ID callback of initSDK, so getDeviceId and the URL builders
     * pass null until that callback has fired.
     */
    private String mDeviceId = null;

    private YJAPI.SDKCallBack mCallBack;
    /**
     * A value of 0 here and in gameId means "not read yet"; the getters below load it lazily from
     * manifest metadata and cache it.
     */
    private int channelId = 0;
    private int gameId = 0;
    private String gameVersion = null;
    private String appKey = null;
    private String channelKey = null;
    /**
     * Starts as true, so until setDebug(false) is called the log level depends only on the
     * config's isLogDebug flag.
     */
    private boolean isDebug = true;
    /**
     * Guards login: PROGRESS rejects a second tap with a toast, and the login flow sets FINISH or
     * WAIT when it ends.
     */
    private int preLoginStatus = STATUS_WAIT;
    private int initStatus = STATUS_WAIT;
    /**
     * Becomes true after the first version-check callback and is never reset, not even by clear,
     * so later logins skip the update check and go straight to loginEvent.
     */
    private boolean isCheckVersion = false;
    /**
     * Set by pay and cleared by onCreateOrderResponse or clear; while it is true, further pay
     * calls return without feedback.
     */
    private boolean isCreateOrder = false;
    private InitConfig initConfig;

    /**
     * Field initializers run in textual order before the constructor body, so sdkManager must
     * exist before the permissionHelper and loginCredentials initializers read its context.
     */
    private SDKManager sdkManager = SDKManager.getManager();
    /**
     * Declared before mConnector because mConnector's initializer passes mRequest; if the order
     * were swapped, the connector would receive null.
     */
    private SDKRequestCallback mRequest = new SDKRequestCallback(this);
    private IConnector mConnector = new SDKConnectorImpl(this, mRequest);
    private ILoginCredentials loginCredentials = new SDKLoginCredentialsImpl(sdkManager.getContext().getApplicationContext());

    /**
     * Backs addCustomData and getCustomData; clear empties it on logout.
     */
    private DataContainer customData = new DataContainer();
    private PermissionHelper permissionHelper = PermissionHelper.getInstance(sdkManager.getContext());
    /**
     * Created once in initData and handed out by getExtra, so callers share and modify the same
     * Bundle.
     */
    private Bundle extra;

    /**
     * Holds the last successful floating-window reply and is set to null when that request fails.
     * Its presence decides whether login can skip the start-up requests, and hideWindow falls back
     * to its argument while it is null.
     */
    private FloatWinInfoData floatWinInfo;
    /**
     * Only set when initGameInfo's channel and key checks pass and the game-info reply has ret ==
     * 1; otherwise getGameData returns null.
     */
    private GameInfoData gameData;

    /**
     * The theme factory must be created before initData, because initData reads
     * YJThemeFactory.get().getThemeName(); the plugin handler is also created here, ahead of any
     * startEvent call.
     */
    SDKPresentImpl() {
        YJThemeFactory.create(this, sdkManager.getContext().getApplicationContext());
        PluginEventHandler.create(this);
        initData();
    }

    /**
     * Created lazily in onTokenResponse to poll for the transfer dialog, and shut down and set to
     * null by stopTransfer.
     */
    private ScheduledExecutorService transferTimer;

    private void initData() {
        // Evaluated from the constructor and again by setDebug. Level 2 is used only when both the
        // config flag and isDebug are true.
        Log.setLevel(getSDKConfig().isLogDebug() && isDebug ? 2 : 5);
        // Each configured host is copied into the YJState singleton so other SDK code can read it
        // without access to SDKManager.
        YJState.get().domain = sdkManager.getHost("DOMAIN");
        YJState.get().domains = sdkManager.getHost("DOMAINS");
        YJState.get().msdkDomain = sdkManager.getHost("DOMAIN_MSDK");
        YJState.get().callbackDomain = sdkManager.getHost("DOMAIN_CALLBACK");
        YJState.get().payDomain = sdkManager.getHost("DOMAIN_PAY");
        YJState.get().h5Domain = sdkManager.getHost("DOMAIN_H5");
        YJState.get().appContext = sdkManager.getContext().getApplicationContext();
        YJState.get().themeName = YJThemeFactory.get().getThemeName();
        // The SDK key comes straight from manifest metadata; if the key is missing,
        // Bundle.getString gives null.
        YJState.get().sdkKey = getMetaData().getString("YJSDK_SDK_KEY");
        extra = new Bundle();
    }

    @Override
    public void setInitConfig(InitConfig config) {
        this.initConfig = config;
    }

    @Override
    public InitConfig getInitConfig() {
        return initConfig;
    }

    /**
     * Entry point from the game: it records the callback and main activity, then delegates to
     * init_sdk. initStatus only leaves PROGRESS when the device-ID callback in initSDK sets it to
     * FINISH.
     */
    @Override
    public void init(Activity activity, YJAPI.SDKCallBack callBack) {
        // A concurrent init is dropped with a warning, but a repeat call after FINISH goes through
        // and reinitializes.
        if (initStatus == STATUS_PROGRESS) {
            Log.w("initing...");
            return;
        }
        initStatus = STATUS_PROGRESS;
        Log.d("start init");
        this.mCallBack = callBack;
        YJState.get().mainActivity = activity;
        init_sdk(activity, callBack);
    }

    @Override
    public void init_sdk(final Activity activity, YJAPI.SDKCallBack callBack) {
        Log.d("start init_sdk");
        this.mCallBack = callBack;
        mRequest.setSDKCallback(callBack);
        mRequest.setActivity(activity);
        mRequest.setOnResponseListener(this);
        YJState.get().mainActivity = activity;
        Log.e("application is already");

        // Runs before the agent and site IDs are resolved; it only needs the metadata-backed app
        // key, game ID and channel ID.
        initGameInfo(activity);
        Log.d("channelId--->" + channelId);
        //获取渠道
        mAgentId = Utils.getAgentId(activity);
        mSiteId = Utils.getSiteId(activity);
        // A non-empty channel string from SDKManager overrides the IDs that Utils read; if
        // splitChannel returns null, the Utils values stay.
        if (!TextUtils.isEmpty(sdkManager.getChannel())) {
            Log.d(String.format("before agentId=%s, siteId=%s", mAgentId, mSiteId));
            // Indexes 0 and 1 are read without a length check, so a non-null result is expected to
            // have at least two entries.
            final String[] channels = Utils.splitChannel(sdkManager.getChannel());
            if (channels != null) {
                mAgentId = channels[0];
                mSiteId = channels[1];
                Log.d(String.format("after agentId=%s, siteId=%s", mAgentId, mSiteId));
            }
        }
        // Defaults to 1 and stays 1 if reading the metadata throws. With 0, no network init runs
        // here and the device ID stays null until a login call reaches initSDK through the
        // permission request.
        int auto = 1;
        try {
            auto = getMetaData().getInt("YJSDK_AUTO_INIT", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On the skip path the game still gets onInitResult(0), and initStatus stays at PROGRESS.
        if (auto == 0) {
            Log.d("skip init");
            if (mCallBack != null) {
                mCallBack.onInitResult(0);
            }
        } else {
            startInit(activity);
        }
    }

    /**
     * Passes reqLoginType true, so the chain ends in getLoginChannelType with mRequest as its
     * callback.
     */
    private void startInit(Activity activity) {
        initSDK(activity, true, mRequest);
    }

    @Override
    public YJAPI.SDKCallBack getSDKCallBack() {
        return mCallBack;
    }

    /**
     * Recomputes the level with the same formula as initData: level 2 needs both flags, anything
     * else gives 5.
     */
    @Override
    public void setDebug(boolean debug) {
        isDebug = debug;
        Log.setLevel(getSDKConfig().isLogDebug() && isDebug ? 2 : 5);
    }

    @Override
    public IConnector openConnection() {
        return mConnector;
    }

    /**
     * Asks for device permissions, then runs initSDK once they are granted. On denial a log line is
     * written, the login waits again with its progress closed, and the callback is not invoked.
     */
    private void requestInitSDKPermission(final Activity activity, final boolean reqLoginType, final RequestCallback callback) {

        //获取基础信息的权限
        permissionHelper.requestPermission(
                activity,
                "getDevice",
                true,
                false,
                new PermissionHelper.PermissionGrantedCallback() {
                    @Override
                    public void onPermissionGranted(String key, String... permission) {
                        initSDK(activity, reqLoginType, callback);
                    }
                },
                new PermissionHelper.PermissionDeniedCallback() {
                    @Override
                    public boolean onPermissionDenied(String key, String... permission) {

                        if (key.equals("getDevice")) {
                            Log.e("初始化获取权限失败");
                        }
                        preLoginStatus = STATUS_WAIT;
                        mRequest.dismissProgress();
                        return false;
                    }
                },
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }

    /**
     * Collects device IDs and drives the rest of start-up from their callback: it marks init
     * finished, stores the ID, optionally uploads base info, then checks announcements of type 1
     * before fetching login state. reqLoginType and callback are passed through unchanged to
     * requestLoginState.
     */
    private void initSDK(final Activity activity, final boolean reqLoginType, final RequestCallback callback) {

        Utils.getDeviceParams(activity, new MiitHelper.AppIdsUpdater() {
            @Override
            public void onIdsValid(String ids) {
                // These two flags are set before the announcement check, so init counts as
                // finished even if the announcement later blocks login.
                initStatus = STATUS_FINISH;
                // This static flag switches requestPermission from auto-granting to really asking.
                YJSharePreferences.isInitFinish = true;
                mDeviceId = ids;
                // Base info is uploaded only when the stored yj_is_upload preference is true.
                if (YJSharePreferences.getBoolean(activity, "yj_is_upload")) {
                    mConnector.uploadBaseInfo(activity);
                }
                //检查公告
                checkAnnouncement(activity, 1, new AnnouncementManager.OnCallbackListener() {
                    @Override
                    public void callback(int code) {
                        // On this branch neither requestLoginState nor the passed callback runs,
                        // so a login started through requestInitSDKPermission keeps preLoginStatus
                        // at PROGRESS.
                        if (code == 1) {//限制登陆
                            Log.w("登录限制");
                        } else {
                            //获取浮标
                            requestLoginState(reqLoginType, callback);
                        }
                    }
                });

            }
        });
    }

    /**
     * 检查公告
     */
    private void checkAnnouncement(final Activity activity, final int type, final AnnouncementManager.OnCallbackListener callback) {
        AnnouncementManager.getAnnouncementManager().init(activity, mConnector, callback).checkAnnouncement(type);
    }

    /**
     * Fetches floating-window settings, applies their side effects, tells mRequest whether to use
     * the H5 SDK, then either requests the login type or forwards the raw reply. Whether the reply
     * was good or bad, exactly one of those two continuations runs.
     */
    private void requestLoginState(final boolean reqLoginType, final RequestCallback callback) {
        mConnector.getFloatViewInfo(new DefaultCallback<BaseResultBean<FloatWinInfoData>>() {
            @Override
            public void onResult(String flag, BaseResultBean<FloatWinInfoData> result) {
                boolean useH5SDK = false;
                // A reply counts as good only with ret == 1 and non-null data; anything else
                // clears floatWinInfo and leaves useH5SDK false.
                if (result != null && result.ret == 1 && result.data != null) {
                    useH5SDK = result.data.h5sdk;
                    floatWinInfo = result.data;
                    //获取SDK上传参数配置接口数据
                    if (floatWinInfo.isSdkReport != -2) {
                        Log.i("isSdkReport, save:" + floatWinInfo.isSdkReport);
                        if (getSDKConfig().contains("IS_SDK_REPORT")) {
                            Log.i("isSdkReport, contains:" + getSDKConfig().get("IS_SDK_REPORT", true));
                        } else {
                            getSDKConfig().put("IS_SDK_REPORT", String.valueOf(floatWinInfo.isSdkReport));
                        }
                    }

                    //转端
                    Log.i("isTransfer, :" + YJDownloadApk.getInstance().isTransfer(false) + ",isTransferNew:" + YJDownloadApk.getInstance().isTransfer(true));
                    // The transfer download starts only when isTransfer(false) is true and
                    // isTransfer(true) is false, and the reply supplies both a package name and a
                    // URL.
                    if (!YJDownloadApk.getInstance().isTransfer(true) && YJDownloadApk.getInstance().isTransfer(false)) {
                        Log.i("isTransfer2");
                        if (!TextUtils.isEmpty(floatWinInfo.transferPackage) && !TextUtils.isEmpty(floatWinInfo.transferUrl)) {
                            YJDownloadApk.getInstance().setUpdatePackageName(floatWinInfo.transferPackage);
                            YJDownloadApk.getInstance().initDown(YJState.get().getMainActivity(), floatWinInfo.transferUrl);
                        }
                    }
                    //检查是否显示微信客服
                    if (floatWinInfo.isShowWxKf == 0) {
                        YJState.get().isShowWxKf = false;
                    }
                } else {
                    floatWinInfo = null;
                }
                // Runs on both the good and the bad path, so a failed reply always resets mRequest
                // to the non-H5 SDK.
                mRequest.useH5SDK(useH5SDK);
                if (reqLoginType) {
                    mConnector.getLoginChannelType(callback);
                } else {
                    callback.onRequestFinished(flag, result);
                }
            }
        });
    }

    /**
     * Prefetches game info and the customer-service contact, but only for channel 67 or 1 and only
     * when an app key and a non-zero game ID exist. Because getChannelId turns a missing channel
     * into 67, an app without a channel entry passes the channel check.
     */
    private void initGameInfo(Activity activity) {
        if (getAppKey() == null || getGameId() == 0) {
            return;
        }
        if (getChannelId() != 67 && getChannelId() != 1) {
            return;
        }
        // Requested with empty strings and a null callback; no result from this call is kept here.
        mConnector.getCustomerServiceContact(activity, "", "", "", "", null);
        mConnector.getGameInfo(new DefaultCallback<BaseResultBean<GameInfoData>>() {
            @Override
            public void onResult(String flag, BaseResultBean<GameInfoData> result) {
                if (result != null && result.ret == 1) {
                    gameData = result.data;
                }
            }
        });
    }

    /**
     * Returns null when PluginEventHandler.start() does, which is why every forwarder checks for
     * null first; each forwarder calls this twice, once to check and once to use.
     */
    private IPluginEvent startEvent() {
        PluginEventHandler eventHandler = PluginEventHandler.start();
        return eventHandler != null ? eventHandler.event() : null;
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so without YJSDK_GAME_ID the metadata is read
     * again on every call and 0 is returned.
     */
    @Override
    public int getGameId() {
        if (gameId == 0) {
            gameId = getMetaData().getInt("YJSDK_GAME_ID");
        }
        return gameId;
    }

    @Override
    public String getAppKey() {
        if (TextUtils.isEmpty(appKey)) {
            appKey = getMetaData().getString("YJSDK_APP_KEY");
        }
        return appKey;
    }

    @Override
    public String getGameVersion() {
        // A missing or empty metadata version becomes "1.0.0" and is cached.
        if (TextUtils.isEmpty(gameVersion)) {
            String version = getMetaData().getString("YJSDK_GAME_VERSION");
            gameVersion = TextUtils.isEmpty(version) ? "1.0.0" : version;
        }
        return gameVersion;
    }

    @Override
    public String getChannelKey() {
        if (TextUtils.isEmpty(channelKey)) {
            channelKey = getMetaData().getString("YJSDK_CHANNEL_KEY");
        }
        return channelKey;
    }

    @Override
    public int getChannelId() {
        // An ID of 0, including a missing key, is replaced by 67 and cached, so this getter never
        // returns 0.
        if (channelId == 0) {
            channelId = getMetaData().getInt("YJSDK_CHANNELID");
            channelId = channelId == 0 ? 67 : channelId;
        }
        return channelId;
    }

    @Override
    public String getAgentId() {
        return mAgentId;
    }

    @Override
    public String getSiteId() {
        return mSiteId;
    }

    @Override
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Reads uid, name and session from getUserInfo three times, so it needs stored login info;
     * getDeviceId may still be null here.
     */
    @Override
    public String getGameLoginUrl(String appVersion) {
        UrlBuilder builder = new UrlBuilder();

        return builder.getGameLoginUrl(getGameId(), appVersion, getDeviceId(), getUserInfo().getUid(), getUserInfo().getUname(), getUserInfo().getSessionid());
    }

    @Override
    public String getH5WebUrl() {

        UrlBuilder builder = new UrlBuilder();
        return builder.getH5WebUrl(getGameId(), getDeviceId(), getAgentId(), getSiteId());
    }

    @Override
    public String getRegisterAgreementUrl() {

        UrlBuilder builder = new UrlBuilder();
        return builder.getRegisterAgreementUrl(getGameId(), getGameVersion());
    }

    @Override
    public String getRegisterAgreementUrl(String ext) {
        UrlBuilder builder = new UrlBuilder();
        return builder.getUserAgreementUrl(getGameId(), getGameVersion(), ext);
    }

    @Override
    public int getLoginType() {
        return mRequest.getLoginType();
    }

    @Override
    public GameInfoData getGameData() {
        return gameData;
    }

    /**
     * Before any good floating-window reply, the caller's default decides.
     */
    @Override
    public boolean hideWindow(boolean def) {
        return floatWinInfo != null ? floatWinInfo.hideWin : def;
    }

    @Override
    public FloatWinInfoData getFloatWinInfo() {
        return floatWinInfo;
    }

    @Override
    public Bundle getMetaData() {
        return sdkManager.getMetaData();
    }

    @Override
    public YJSDKParams getSDKConfig() {
        return sdkManager.getSDKConfig();
    }

    @Override
    public YJToken getToken() {
        return loginCredentials.getToken();
    }

    @Override
    public void setToken(YJToken token) {
        loginCredentials.setToken(token);
    }

    @Override
    public String getSessionId() {
        return loginCredentials.getSessionId();
    }

    @Override
    public void setSessionId(String sessionId) {
        loginCredentials.setSessionId(sessionId);
    }

    @Override
    public void setUserInfo(LoginResultBean info) {
        loginCredentials.setLoginInfo(info);
    }

    @Override
    public LoginResultBean getUserInfo() {
        return loginCredentials.getLoginInfo();
    }

    @Override
    public boolean userRealNameVerified() {
        return loginCredentials.isRealNameVerified();
    }

    @Override
    public AccountInfo getAccount() {
        return loginCredentials.getLastAccount();
    }

    /**
     * Returns "0" when there is no stored login info.
     */
    @Override
    public String getRegTime() {
        return getUserInfo() == null ? "0" : getUserInfo().getReg_time();
    }

    @Override
    public void setAccount(String name, String pwd) {
        loginCredentials.setCurrentAccount(name, pwd);
    }

    /**
     * Logs the user out locally and resets the login and pay state. The plugin is notified before
     * YJState and the credentials are wiped. isCheckVersion and floatWinInfo survive, so the next
     * login with a known login type skips both start-up and the update check.
     */
    @Override
    public void clear(boolean removeAccount) {
        // The uid is captured first because loginCredentials.clear on the last line would remove
        // it before onLogoutFinished receives it.
        String uid = loginCredentials.getUid();
        //重置标志
        preLoginStatus = STATUS_WAIT;
        isCreateOrder = false;
        //清除支付信息
        mRequest.setCurrentPayParams(null);
        customData.clear();
        if (startEvent() != null) {
            startEvent().onLogoutFinished(true, uid);
        }
        YJState.get().reset();
        loginCredentials.clear(removeAccount);
    }

    /**
     * Runs the login gate. It requires init to have set the agent and site IDs and rejects a login
     * already in progress. When already logged in, it returns the token at once. When the login
     * type is known and floatWinInfo is set, it goes straight to checkUpdate. In every other case
     * it shows progress and reruns start-up through the permission request.
     */
    @Override
    public void login(final Activity activity) {
        Log.i("login now and time, status=" + preLoginStatus);
        // Without init, the call only logs an error; the game's callback gets no login result.
        if (mAgentId == null || mSiteId == null) {
            Log.e("must be init");
            preLoginStatus = STATUS_WAIT;
            return;
        }
        if (preLoginStatus == STATUS_PROGRESS) {
            ToastUtils.toastShow(activity, "正在登录中，请稍等");
            Log.d("logging");
            return;
        }
        preLoginStatus = STATUS_PROGRESS;
        // A repeat login while a session exists gives the current token to onLoginResult and shows
        // a toast, without calling the plugin.
        if (isLogged()) {
            preLoginStatus = STATUS_FINISH;
            ToastUtils.toastShow(activity, "当前已登录");
            if (mCallBack != null)
                mCallBack.onLoginResult(getToken());
            return;
        }
        // With both a known login type and floating-window info, the permission request and
        // start-up requests are skipped.
        if (!mRequest.isUnknownLoginType() && floatWinInfo != null) {
            checkUpdate(activity);
            return;
        }
        mRequest.showProgress(activity, "正在连接...");
        final boolean reqLoginType = mRequest.isUnknownLoginType();
        // Whatever start-up returns arrives here: the login-type reply when reqLoginType is true,
        // otherwise the floating-window reply.
        requestInitSDKPermission(activity, reqLoginType, new RequestCallback() {
            @Override
            public void onRequestFinished(String flag, Object object) {
                // The login-type reply is handed to mRequest under the flag "getLoginType" so it
                // can record the type. If the type is still unknown afterwards, the status goes
                // back to WAIT so the player can try again.
                if (reqLoginType) {
                    mRequest.onRequestFinished("getLoginType", object);
                    if (!mRequest.isUnknownLoginType()) {//已知登陆方式
                        checkUpdate(activity);
                        return;
                    }
                    //未知登陆方式
                    preLoginStatus = STATUS_WAIT;
                } else {
                    checkUpdate(activity);
                }
            }
        });

    }

    @Override
    public void switchAccount(Activity activity) {
        if (startEvent() != null) {
            startEvent().switchAccount(activity);
        }
    }

    /**
     * Checks for an app update once per presenter. Any result except a forced update goes on to
     * loginEvent; a forced update only closes the progress dialog.
     */
    private void checkUpdate(final Activity activity) {
        if (isCheckVersion) {
            loginEvent(activity);
        } else {
            mRequest.showProgress(activity, "正在连接...");
            YJVersionUpdateService.getInstance().init(activity, mConnector, new YJVersionUpdateService.OnCallbackListener() {
                @Override
                public void callback(int code) {
                    preLoginStatus = STATUS_FINISH;
                    isCheckVersion = true;
                    Log.d("checkUpdate code=" + code);
                    // A forced update stays on the update flow instead of logging in.
                    if (code != YJVersionUpdateService.CODE_FORCE_UPDATE) {
                        loginEvent(activity);
                    } else {
                        mRequest.dismissProgress();
                    }
                }
            }).checkUpdate();

        }
    }

    /**
     * Sets FINISH before handing over to the plugin, so a second login call before the plugin
     * finishes is not blocked as in-progress and calls the plugin's login again.
     */
    private void loginEvent(Activity activity) {
        Log.d("start login");
        preLoginStatus = STATUS_FINISH;
        if (startEvent() != null) {
            startEvent().login(activity);
        }
    }

    @Override
    public void logout(Activity activity) {
        Log.i("sdk logout");
        if (startEvent() != null) {
            startEvent().logout(activity);
        }
    }

    /**
     * Saves the role data in YJState, tells the plugin, and reports it to the server. extraData
     * must be non-null because its fields are read without a check.
     */
    @Override
    public void submitExtendData(final Activity activity, YJUserExtraData extraData) {
        Log.d("submitExtendData:" + extraData);
        YJState.get().userExtraData = extraData;
        if (startEvent() != null) {
            startEvent().onPlayerStatusChange(activity, extraData);
        }
        // With a token whose user ID is 123 this gives "123"; with no token it gives "nologin".
        String userId = getToken() == null ? "nologin" : getToken().getUserID() + "";
        // Data type 2 sets the guide tip flag for this role ID before the upload.
        if (extraData.getDataType() == 2) {
            YJSharePreferences.updateShowGuideTip(activity, extraData.getRoleID(), true);
        }
        mConnector.submitData2Server(extraData.getDataType(), extraData.getServerID(), extraData.getServerName(),
                userId, extraData.getRoleID(), extraData.getRoleName(),
                extraData.getRoleLevel(), extraData.getMoneyNum());
    }

    @Override
    public void exit(Activity activity) {
        Log.d("exit");
        if (startEvent() != null) {
            startEvent().exit(activity);
        }
    }

    /**
     * Starts a payment: the pay type is fetched first, and onPayTypeResponse then creates the
     * order. Not logged in gives a toast and onPayResult(-181) without a request.
     */
    @Override
    public void pay(Activity activity, YJPayParams params) {
        if (!isLogged()) {
            ToastUtils.toastShow(activity, "未登录");
            if (mCallBack != null) {
                mCallBack.onPayResult(-181);
            }
            return;
        }
        // Duplicate pay taps are dropped while an order is being created; the flag is cleared only
        // by onCreateOrderResponse or clear.
        if (isCreateOrder) {
            return;
        }
        isCreateOrder = true;
        mRequest.showProgress(activity, "正在打开支付");
        mRequest.setCurrentPayParams(params);
        mConnector.getPayType(getLoginType(), mRequest);
    }

    @Override
    public void showAd(Activity activity, int type, AdOptions options, AdListener listener) {
        if (startEvent() != null) {
            startEvent().showAd(activity, type, options, listener);
        }
    }

    @Override
    public <T> void addCustomData(String name, T data) {
        customData.putData(name, data);
    }

    @Override
    public <T> T getCustomData(String name, T def) {
        return customData.getData(name, def);
    }

    /**
     * Maps the game's value to the stored one: 0 gives 1, 1 gives 0, and any other value, such as
     * 2 or -1, gives 4.
     */
    @Override
    public void setScreenOrientation(int orientation) {
        int realOrientation = 1;
        switch (orientation) {
            case 0:
                break;
            case 1:
                realOrientation = 0;
                break;
            default:
                realOrientation = 4;
                break;
        }
        YJState.get().screenOrientation = realOrientation;
    }

    @Override
    public ILoginCredentials getLoginCredentials() {
        return loginCredentials;
    }

    @Override
    public boolean isLogged() {
        return loginCredentials.isLogged();

    }

    @Override
    public void dispatchEvent(int event, Bundle args) {
        if (startEvent() != null) {
            startEvent().dispatch(event, args);
        }
    }

    /**
     * Each lifecycle forwarder calls mRequest's activity listener first, if one is set, and then
     * the plugin. onRestart, handleIntent and onBackPressed reach only the listener. Here mRequest
     * is rebound to the new activity only when it is non-null.
     */
    @Override
    public void onCreate(Activity activity) {
        Log.w("onCreate");
        if (activity != null) {
            mRequest.setActivity(activity);
        }
        if (mRequest.getActivityListener() != null) {
            mRequest.getActivityListener().onCreate(activity);
        }
        if (startEvent() != null) {
            startEvent().onActivityCreated(activity);
        }

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mRequest.getActivityListener() != null) {
            mRequest.getActivityListener().onActivityResult(activity, requestCode, resultCode, data);
        }
        if (startEvent() != null) {
            startEvent().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (mRequest.getActivityListener() != null) {
            mRequest.getActivityListener().onStart(activity);
        }
        if (startEvent() != null) {
            startEvent().onActivityStarted(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mRequest.getActivityListener() != null) {
            mRequest.getActivityListener().onPause(activity);
        }
        if (startEvent() != null) {
            startEvent().onActivityPaused(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        // The permission helper gets onResume before the listener and the plugin.
        permissionHelper.onResume(activity);
        if (mRequest.getActivityListener() != null) {
            mRequest.getActivityListener().onResume(activity);
        }
        if (startEvent() != null) {
            startEvent().onActivityResumed(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {
        if (mRequest.getActivityListener() != null) {
            mRequest.getActivityListener().onNewIntent(activity, newIntent);
        }
        if (startEvent() != null) {
            startEvent().onActivityNewIntent(activity, newIntent);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (mRequest.getActivityListener() != null) {
            mRequest.getActivityListener().onStop(activity);
        }
        if (startEvent() != null) {
            startEvent().onActivityStopped(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mRequest.getActivityListener() != null) {
            mRequest.getActivityListener().onDestroy(activity);
        }
        if (startEvent() != null) {
            startEvent().onActivityDestroyed(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (mRequest.getActivityListener() != null) {
            mRequest.getActivityListener().onRestart(activity);
        }
    }

    @Override
    public void handleIntent(Activity activity) {
        if (mRequest.getActivityListener() != null) {
            mRequest.getActivityListener().handleIntent(activity);
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (mRequest.getActivityListener() != null) {
            mRequest.getActivityListener().onConfigurationChanged(activity, newConfig);
        }
        if (startEvent() != null) {
            startEvent().onActivityConfigurationChanged(activity, newConfig);
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        if (mRequest.getActivityListener() != null) {
            mRequest.getActivityListener().onSaveInstanceState(activity, outState);
        }
        if (startEvent() != null) {
            startEvent().onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        if (mRequest.getActivityListener() != null) {
            mRequest.getActivityListener().onBackPressed(activity);
        }
    }

    @Override
    public boolean hasPermission(String permissionName) {
        return permissionHelper.hasPermission(YJState.get().appContext, permissionName);
    }

    /**
     * Before initSDK has set isInitFinish, the granted callback runs at once with the requested
     * permissions, without asking the system or checking them. After that, PermissionHelper
     * handles the request and receives isInitFinish, which is true on this branch.
     */
    @Override
    public void requestPermission(Activity activity, String key, PermissionHelper.PermissionGrantedCallback callback, PermissionHelper.PermissionDeniedCallback deniedCallback, String... permissions) {
        if (!YJSharePreferences.isInitFinish) {
            callback.onPermissionGranted(key, permissions);
        } else {
            permissionHelper.requestPermission(activity, key, true, YJSharePreferences.isInitFinish, callback, deniedCallback, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        if (startEvent() != null) {
            startEvent().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public Object call(String method, Object... args) {
        return startEvent() != null ? startEvent().invokeMethod(method, args) : null;
    }

    @Override
    public Bundle getExtra() {
        return extra;
    }

    /**
     * Reports game activation through the connector, then starts and initializes the plugin
     * handler and returns it. start() is assumed to return non-null here, unlike the checks done
     * in startEvent.
     */
    @Override
    public PluginEventHandler onGameActivated() {
        mConnector.activateGame(sdkManager.getContext());
        PluginEventHandler eventHandler = PluginEventHandler.start();
        eventHandler.init();
        return eventHandler;
    }

    /**
     * The login-type value itself is not read here; the plugin name and custom version are copied
     * into YJState only when a plugin handler exists.
     */
    @Override
    public void onLoginTypeResponse(int loginType) {
        IPluginEvent event = startEvent();
        if (event != null) {
            YJState.get().pluginName = event.getPluginName();
            YJState.get().customVersion = event.getCustomVersion();
        }
    }

    /**
     * Runs after a token reply. It always starts an announcement check of type 2 with no listener.
     * On a successful token, under the same transfer condition used in requestLoginState, it may
     * schedule the transfer dialog.
     */
    @Override
    public void onTokenResponse(YJToken token) {
        checkAnnouncement(YJState.get().mainActivity, 2, null);
        //转端
        if (token != null && token.isSuc() && !YJDownloadApk.getInstance().isTransfer(true) && YJDownloadApk.getInstance().isTransfer(false)) {
            // Only a transfer setting of exactly 1 starts polling; other values leave the timer
            // alone.
            if (YJDownloadApk.getInstance().getIsTransfer() == 1) {
                if (transferTimer == null) {
                    transferTimer = Executors.newSingleThreadScheduledExecutor();
                }
                // Polls every 2 seconds after a 2-second delay until the download helper reports
                // isInit. It then posts the dialog to the main activity's UI thread; both dialog
                // buttons have empty handlers here.
                transferTimer.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        if (YJDownloadApk.getInstance().isInit()) {
                            YJState.get().getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    YJZhuanduanDialog yjZhuanduanDialog = new YJZhuanduanDialog(YJState.get().getMainActivity());
                                    yjZhuanduanDialog.setClickListener(new DialogClickListener() {
                                        @Override
                                        public void onLeftButtonClick(View v, Dialog dialog) {
                                        }

                                        @Override
                                        public void onRightButtonClick(View v, Dialog dialog) {
                                        }
                                    });
                                    yjZhuanduanDialog.show();
                                }
                            });
                            // Called from the timer thread itself; shutdown stops further periodic
                            // runs once the current one returns.
                            stopTransfer();
                        }
                    }
                }, 2, 2, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Nulling the field lets the next qualifying onTokenResponse create a fresh executor, since a
     * shut-down one cannot accept tasks.
     */
    private void stopTransfer() {
        if (transferTimer != null) {
            transferTimer.shutdown();
            transferTimer = null;
        }
    }

    /**
     * On success, it takes the pay open key from the plugin handler and creates the order with
     * mRequest as its callback. On failure nothing happens here, and isCreateOrder keeps its
     * value.
     */
    @Override
    public void onPayTypeResponse(boolean success, YJPayParams payParams) {
        if (success) {
            mRequest.showProgress("发起订单");
            String openKey = PluginEventHandler.start().getPayOpenKey();
            mConnector.createOrder(payParams, openKey, mRequest);
        }
    }

    /**
     * Clears the pay guard no matter which order ID comes back, so the next pay call can proceed.
     */
    @Override
    public void onCreateOrderResponse(String orderId) {
        isCreateOrder = false;
    }
}
