package com.selvora.game.sdk.base;

import android.app.Activity;
import android.content.Context;

import com.selvora.game.sdk.YJPayParams;
import com.selvora.game.sdk.net.DefaultCallback;
import com.selvora.game.sdk.net.RequestCallback;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.game.sdk.net.model.FloatWinInfoData;
import com.selvora.game.sdk.net.model.GameInfoData;

/**
 * Requests to the SDK server. Each answer reaches its callback on the main thread; a failed
 * request answers null. The result type is named at each method.
 */
public interface IConnector {
    void uploadBaseInfo(Activity activity);

    void getFloatViewInfo(DefaultCallback<BaseResultBean<FloatWinInfoData>> callback);

    /** Result: Integer login type, null on failure. */
    void getLoginChannelType(RequestCallback callback);

    /** Result: BaseResultBean whose data is the contact text. */
    void getCustomerServiceContact(Activity activity, String uid, String uname, String roleId, String serverId, RequestCallback callback);

    void getGameInfo(DefaultCallback<BaseResultBean<GameInfoData>> callback);

    void submitData2Server(int dataType, String serverID, String serverName, String userId, String roleID, String roleName, int roleLevel, String moneyNum);

    /** Result: BaseResultBean whose data is the list of pay types. */
    void getPayType(int loginType, RequestCallback callback);

    void activateGame(Context context);

    /** Result: BaseResultBean whose data is the order id. */
    void createOrder(YJPayParams params, String openKey, RequestCallback callback);

    /** Result: ReportLevelResultBean. */
    void requestReportLevel(String uname, int money, RequestCallback callback);

    /** Result: the raw JSON body, a BaseResultBean whose state 1 means paid. */
    void getOrderPayState(String orderId, RequestCallback callback);

    /** Result: BaseResultBean whose data is the announcement text and state 1 restricts login. */
    void getAnnouncement(int type, RequestCallback callback);

    /** Result: BaseResultBean whose data is the download url of a newer version, state 1 forced. */
    void checkVersion(RequestCallback callback);

    /** The account calls below answer a LoginResultBean (a LoginBaseResultBean for codes). */
    void login(String account, String password, RequestCallback callback);

    void guestLogin(RequestCallback callback);

    void registerByAccount(String account, String password, RequestCallback callback);

    void registerByPhone(String phone, String code, String password, RequestCallback callback);

    void sendPhoneCode(String phone, RequestCallback callback);

    void loginByPhone(String phone, String code, RequestCallback callback);

    void checkPhoneCode(String phone, String code, RequestCallback callback);

    /** Result: BaseResultBean whose data is the list of account names bound to the phone. */
    void getBoundAccounts(String phone, RequestCallback callback);

    void setPassword(String phone, String code, String uname, String password, RequestCallback callback);

    void changePassword(String oldPassword, String newPassword, RequestCallback callback);

    void bindPhone(String phone, String code, RequestCallback callback);

    void realName(String name, String idNumber, RequestCallback callback);
}
