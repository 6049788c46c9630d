/*
 * Forwards the base SDK's account, role, payment and lifecycle events to the AppLog analytics
 * library. Every override calls super first. Each override then skips reporting when isSdkReport
 * is false, and in that case onPostInit never initializes AppLog. Role events go to
 * submitExtraData, and isUpRegister keeps that method from sending a second register event. For
 * purchases, pay() stores the order, and either payResultCallback or the order-state check in
 * onResume hands it to uploadPay. uploadPay asks the server whether to report and reports only the
 * matching purchase.
 */
package com.selvora.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.selvora.common.Log;
import com.selvora.game.sdk.SDKOrderParams;
import com.selvora.game.sdk.YJSDKParams;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.net.RequestCallback;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.game.sdk.net.model.ReportLevelResultBean;
import com.selvora.mobile.utils.Utils;

import java.util.HashMap;

public class SelvoraTouTiaoSDK extends YJSDK {
    private static final String TAG = "selvora";
    /**
     * Created lazily on the first getInstance call; the null check and the assignment are not
     * synchronized.
     */
    private static SelvoraTouTiaoSDK instance = null;

    public static SelvoraTouTiaoSDK getInstance() {
        if (instance == null) {
            instance = new SelvoraTouTiaoSDK();
        }
        return instance;
    }

    private boolean isInitTouTiao = false;
    /**
     * Set by dispatchRegisterEvent and by submitExtraData cases 2 and 4, and never reset here, so
     * submitExtraData sends its own register event at most once per instance.
     */
    private boolean isUpRegister;//记录用户是否上传了激活数据
    private String ttAppName;//字节产品名
    private int ttAid;//aid
    private boolean isDebugMode;//是否开启平台日志开关
    private boolean isDelayed = true;//是否延迟注册激活
    private int ttInitLevel = 0;//延迟初始化级别
    /**
     * Threshold compared in the level-up case of submitExtraData.
     */
    private int ttRegisterLevel = 0;//角色报告级别
    private String levelLimitUrl;
    /**
     * Order from the last pay() call; reset() and uploadPay clear it, and payResultCallback and
     * onResume read it.
     */
    private SDKOrderParams payParams;
    /**
     * When false, each override below returns before any AppLog call.
     */
    private boolean isSdkReport = true;

    @Override
    protected boolean onPostInit(YJSDKParams params) {
        super.onPostInit(params);
        // Plain string concatenation of the state's domain and the configured path.
        levelLimitUrl = YJState.get().getDomain() + params.getString("TOUTIAO_LEVEL_LIMIT_URL");
        isDelayed = params.getBoolean("TOUTIAO_DELAYED");
        ttInitLevel = params.getInt("TOUTIAO_INIT");
        ttRegisterLevel = params.getInt("TOUTIAO_REGISTER");
        ttAppName = params.getString("TOUTIAO_APPNAME");
        ttAid = params.getInt("TOUTIAO_AID");
        isDebugMode = params.getBoolean("DATAPLAYER_MODE");
        Log.i(TAG, "TOUTIAO_DELAYED : " + isDelayed);
        Log.i(TAG, "TOUTIAO_APPNAME : " + ttAppName);
        Log.i(TAG, "TOUTIAO_AID : " + ttAid);
        // Read before initDataAnalytics so that, when reporting is off, AppLog is never
        // initialized.
        isSdkReport = params.isSdkReport();
        if (!isSdkReport) {
            Log.i(TAG, "not sdk report init");
            return true;
        }
        initDataAnalytics(YJState.get().getMainActivity());
        return true;
    }

    /**
     * 初始化数据分析平台
     */
    private void initDataAnalytics(final Activity activity) {
        // The numeric aid is passed as a string, together with the presenter's agent id.
        InitConfig initConfig = new InitConfig(String.valueOf(ttAid), iPresenter.getAgentId());
        initConfig.setUriConfig(0);
        // Library log lines are forwarded only while isDebugMode is true; it is read on each call.
        initConfig.setLogger(new ILogger() {
            @Override
            public void log(String s, Throwable throwable) {
                if (isDebugMode) {
                    Log.d(TAG, s, throwable);
                }
            }
        });
        initConfig.setEnablePlay(true);
        initConfig.setAutoStart(true);
        initConfig.setImeiEnable(false);
        initConfig.setAutoTrackEnabled(true);
        initConfig.setLogEnable(false);
        // Set before AppLog.init so it applies from initialization on.
        AppLog.setEncryptAndCompress(true);
        AppLog.init(activity, initConfig);
        isInitTouTiao = true;

        Log.d("initDataAnalytics initTT");
    }

    @Override
    void dispatchRegisterEvent(String type, int result) {
        super.dispatchRegisterEvent(type, result);

        if (!isSdkReport) {
            Log.i(TAG, "not sdk report register event");
            return;
        }

        // Sent unconditionally, even when submitExtraData already reported a register; the flag
        // below only stops later duplicates from submitExtraData.
        GameReportHelper.onEventRegister("register", true);
        Log.d(TAG, "result:  dispatchRegisterEvent  register");
        isUpRegister = true;
    }

    @Override
    public void submitExtraData(Activity activity, YJUserExtraData data) {
        super.submitExtraData(activity, data);

        if (!isSdkReport) {
            Log.i(TAG, "not sdk report submitExtraData");
            return;
        }

        try {
            Log.d("toutiao submitExtraData");
            int roleLevel = data.getRoleLevel();
            Log.d(TAG, "roleLevel -- " + roleLevel);
            // Only types 2, 3 and 4 are reported; any other type is ignored.
            switch (data.getDataType()) {
                case 2://角色创建
                    //是否已经发送激活
                    if (!isUpRegister) {
                        GameReportHelper.onEventRegister("register", true);
                        Log.d(TAG, "result:  submitExtraData  register");
                        isUpRegister = true;
                    }
                    //发送创建角色
                    GameReportHelper.onEventCreateGameRole(data.getRoleName());
                    break;
                case 3://角色登录
                    GameReportHelper.onEventLogin("enter_game", true);
                    Log.d(TAG, "result:  submitExtraData  enter_game");
                    break;
                case 4://角色升级
                    GameReportHelper.onEventUpdateLevel(data.getRoleLevel());
                    Log.d(TAG, "result:  submitExtraData onEventUpdateLevel");
                    // 如果还没有上传激活数据，并且角色等级小于配置的等级，上传激活数据
                    if (roleLevel < ttRegisterLevel && !isUpRegister) {
                        GameReportHelper.onEventRegister("register", true);
                        Log.d(TAG, "roleLevel < " + ttRegisterLevel + " upload register");
                        Log.d(TAG, "result:  submitExtraData 5 upload register");
                        isUpRegister = true;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        super.reset();
        payParams = null;
    }

    @Override
    public void pay(Activity activity, SDKOrderParams orderParams) {
        super.pay(activity, orderParams);
        // Kept so the result callbacks can later read product name, id, count and price.
        payParams = orderParams;
    }

    @Override
    protected void payResultCallback(int resultCode, int payType, String money) {
        super.payResultCallback(resultCode, payType, money);
        // Covers results that arrive without a prior pay() or after uploadPay has already cleared
        // the order.
        if (payParams == null) {
            Log.w("pay param is null");
            return;
        }

        int price;
        try {
            // Example: "600" gives 600, while "6.00", an empty string or null throw, so the stored
            // order price is used instead.
            price = Integer.valueOf(money);
        } catch (Exception e) {
            price = payParams.getPrice();
        }

        Log.i(TAG, "payResultCallback:code==" + resultCode + ",money==" + money + ",type==" + payType + ",payAmount==" + price);

        if (!isSdkReport) {
            Log.i(TAG, "not sdk report payResultCallback");
            return;
        }

        // Only successful payments are reported, so uploadPay always receives true from here.
        if (resultCode == PAY_SUCCESS) {
            uploadPay(resultCode == PAY_SUCCESS, payType, price);
        }
    }

    /**
     * The server's reply, not this client, decides whether the purchase is reported and under
     * which event name.
     */
    private void uploadPay(final boolean paySuccess, final int payType, final int money) {
        // 只上传支付宝(11)和微信(10)的支付
        if (payParams == null || !(payType == 10 || payType == 11)) {
            return;
        }

        final int count = payParams.getBuyNum();//购买数量
        final String productId = payParams.getProductId();//商品id
        final String productName = payParams.getProductName();//商品名称

        //增加用等级限制上传数据的逻辑
        try {
            // Asynchronous request keyed by user name and amount; the callback uses the captured
            // final values, not payParams.
            iConnector.requestReportLevel(iPresenter.getUserInfo().getUname(), money, new RequestCallback() {
                @Override
                public void onRequestFinished(String tag, Object result) {
                    ReportLevelResultBean reportLevel = (ReportLevelResultBean) result;
                    //判断请求是否成功
                    if (reportLevel != null && reportLevel.code == 0 && reportLevel.data != null) {
                        //判断是否要上传支付订单信息
                        boolean isUploadPayData = reportLevel.data.isUploadPayData;
                        boolean isUploadPayDataWithMoney = reportLevel.data.isUploadPayDataWithMoney;

                        int totalPaid = reportLevel.data.totalPaid;
                        int limitMoney = reportLevel.data.limitMoney;

                        if (isUploadPayData) {
                            //判断是否用当前充值的金额判断(制定金额)
                            if (money > limitMoney) {
                                GameReportHelper.onEventPurchase("game_currency_current_filter", productName, productId, count, payType == 11 ? "alipay" : "wechat", "\u00A5", true, money);//人民币 ￥ 0x00A5
                                Log.d(TAG, "result: TTUploadPayInfo game_currency_current_filter");
                            } else if (totalPaid > limitMoney) { //用充值后的总金额判断
                                GameReportHelper.onEventPurchase("game_currency_total_filter", productName, productId, count, payType == 11 ? "alipay" : "wechat", "\u00A5", true, money);//人民币 ￥ 0x00A5
                                Log.d(TAG, "result: TTUploadPayInfo game_currency_total_filter");
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            GameReportHelper.onEventPurchase("game_currency_exception_filter", productName, productId, count, payType == 11 ? "alipay" : "wechat", "\u00A5", paySuccess, money);//人民币 ￥ 0x00A5
            Log.d(TAG, "result: TTUploadPayInfo game_currency_exception_filter");
        }
        // Cleared right after the request is issued, before its callback runs, so a later onResume
        // check does not report the same order again.
        payParams = null;

    }

    @Override
    protected void onLoginResult(boolean success) {
        super.onLoginResult(success);

        if (!isSdkReport) {
            Log.i(TAG, "not sdk report onLoginResult");
            return;
        }

        if (success) {
            // Ties later AppLog events to the logged-in uid; logoutResultCallback clears it with
            // null.
            AppLog.setUserUniqueID(iPresenter.getUserInfo().getUid());
        }
    }

    @Override
    protected void logoutResultCallback() {
        super.logoutResultCallback();

        if (!isSdkReport) {
            Log.i(TAG, "not sdk report logoutResultCallback");
            return;
        }
        AppLog.setUserUniqueID(null);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);

        if (!isSdkReport) {
            Log.i(TAG, "not sdk report onResume");
            return;
        }
        // Paired with AppLog.onPause in onPause.
        AppLog.onResume(activity);
        // On return from a payment, asks the server for the stored order's state and reports it
        // when ret and state are both 1, using the base class's lastPayType and the order price.
        if (payParams != null)
            iConnector.getOrderPayState(payParams.orderID, new RequestCallback() {
                @Override
                public void onRequestFinished(String tag, Object result) {
                    String data = (String) result;
                    if (!TextUtils.isEmpty(data)) {
                        BaseResultBean resultBean = Utils.fromJson(data, BaseResultBean.class);
                        if (resultBean != null && resultBean.ret == 1 && resultBean.state == 1) {
                            // Checked again because uploadPay or reset may have cleared the order
                            // while the request was in flight.
                            if (payParams != null) {
                                uploadPay(true, lastPayType, payParams.getPrice());
                            }

                        }
                    }
                }
            });

    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);

        if (!isSdkReport) {
            Log.i(TAG, "not sdk report onPause");
            return;
        }
        AppLog.onPause(activity);
    }

    /**
     * 上传用户公共属性
     */
    private void uploadCommonUserData() {
        HashMap<String, Object> commonUserData = new HashMap<>();

        int customRoleUpdateLevel = 8;
        commonUserData.put("level", customRoleUpdateLevel);
        commonUserData.put("gender", "female");
        AppLog.setHeaderInfo(commonUserData);

    }
}
