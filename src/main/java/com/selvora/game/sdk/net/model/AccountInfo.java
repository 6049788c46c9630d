/*
 * An account saved on the device. Name and password are set only at construction, and the
 * auto-login flag is the one value with a setter.
 */
package com.selvora.game.sdk.net.model;

/**
 * An account saved on this device.
 */
public class AccountInfo {
    private String name;
    private String password;
    private boolean autoLogin;

    public AccountInfo(String name, String password, boolean autoLogin) {
        this.name = name;
        this.password = password;
        this.autoLogin = autoLogin;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
