package com.selvora.game.sdk.base;

import com.selvora.game.sdk.YJToken;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.game.sdk.net.model.LoginResultBean;

import java.util.List;

/**
 * The logged-in user and the accounts saved on this device.
 */
public interface ILoginCredentials {
    boolean isLogged();

    YJToken getToken();

    void setToken(YJToken token);

    String getSessionId();

    void setSessionId(String sessionId);

    void setLoginInfo(LoginResultBean info);

    LoginResultBean getLoginInfo();

    boolean isRealNameVerified();

    AccountInfo getLastAccount();

    /** Saved accounts, the last one used first. */
    List<AccountInfo> getAccounts();

    void setCurrentAccount(String name, String pwd);

    /** Marks whether the last account logs in by itself next time. */
    void setAutoLogin(boolean autoLogin);

    String getUid();

    void clear(boolean removeAccount);
}
