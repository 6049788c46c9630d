/*
 * Holds the current token, session id and login answer in fields that live as long as this object.
 * Saved accounts are kept as a JSON list in a private SharedPreferences file. Each account
 * operation reads the whole list, changes it and writes it back, treating index 0 as the most
 * recent account. clear wipes the session and can also drop that most recent account.
 */
package com.selvora.game.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvora.game.sdk.base.ILoginCredentials;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.game.sdk.net.model.LoginResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user in memory; the accounts used on this device in SharedPreferences, the last
 * one first.
 */
class SDKLoginCredentialsImpl implements ILoginCredentials {
    private static final String KEY_ACCOUNTS = "accounts";
    private final SharedPreferences sp;
    private final Gson gson = new Gson();
    private YJToken token;
    private String sessionId;
    private LoginResultBean loginInfo;

    SDKLoginCredentialsImpl(Context context) {
        sp = context.getSharedPreferences("yj_sdk_accounts", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isLogged() {
        // A token that reports failure counts as logged out, as does no token.
        return token != null && token.isSuc();
    }

    @Override
    public YJToken getToken() {
        return token;
    }

    @Override
    public void setToken(YJToken token) {
        this.token = token;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void setLoginInfo(LoginResultBean info) {
        this.loginInfo = info;
    }

    @Override
    public LoginResultBean getLoginInfo() {
        return loginInfo;
    }

    @Override
    public boolean isRealNameVerified() {
        return loginInfo != null && loginInfo.isRealName();
    }

    @Override
    public AccountInfo getLastAccount() {
        List<AccountInfo> accounts = getAccounts();
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    @Override
    public List<AccountInfo> getAccounts() {
        // A missing key parses as an empty list, and null from Gson becomes a new list, so callers
        // can always change the result.
        List<AccountInfo> accounts = gson.fromJson(sp.getString(KEY_ACCOUNTS, "[]"), new TypeToken<List<AccountInfo>>() {
        }.getType());
        return accounts == null ? new ArrayList<AccountInfo>() : accounts;
    }

    @Override
    public void setCurrentAccount(String name, String pwd) {
        List<AccountInfo> accounts = getAccounts();
        boolean autoLogin = true;
        // Walks backwards so that remove(i) does not shift entries not yet checked. Every entry
        // with this name is removed, and the auto-login flag of the last one removed, the earliest
        // in the list, is kept. A new name starts with auto-login on. For example, [b, a] saved
        // with a becomes [a, b].
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).getName().equals(name)) {
                autoLogin = accounts.remove(i).isAutoLogin();
            }
        }
        accounts.add(0, new AccountInfo(name, pwd, autoLogin));
        save(accounts);
    }

    @Override
    public void setAutoLogin(boolean autoLogin) {
        List<AccountInfo> accounts = getAccounts();
        if (!accounts.isEmpty()) {
            // Only the most recent account changes; with no saved accounts nothing is written.
            accounts.get(0).setAutoLogin(autoLogin);
            save(accounts);
        }
    }

    private void save(List<AccountInfo> accounts) {
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new list, so the next getAccounts sees it.
        sp.edit().putString(KEY_ACCOUNTS, gson.toJson(accounts)).apply();
    }

    @Override
    public String getUid() {
        return loginInfo == null ? null : loginInfo.getUid();
    }

    @Override
    public void clear(boolean removeAccount) {
        // The session fields are always cleared; removeAccount also drops the first saved account,
        // which is the one saved last.
        token = null;
        sessionId = null;
        loginInfo = null;
        if (removeAccount) {
            List<AccountInfo> accounts = getAccounts();
            if (!accounts.isEmpty()) {
                accounts.remove(0);
                save(accounts);
            }
        }
    }
}
