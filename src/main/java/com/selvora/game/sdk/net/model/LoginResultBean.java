/*
 * A logged-in user as the server answers a login or register. It adds the user's fields to the ret
 * and msg that it inherits, and each getter returns its field as stored.
 */
package com.selvora.game.sdk.net.model;

/**
 * A logged-in user as the server answers a login or register.
 */
public class LoginResultBean extends LoginBaseResultBean {
    private String uid;
    private String uname;
    private String password;
    private String sessionid;
    private String token;
    private String reg_time;
    private int realname;
    /**
     * is_transfer and is_force start at -1, so an answer that leaves them unset reads back -1,
     * apart from 0 or 1.
     */
    private int is_transfer = -1;
    private int is_force = -1;

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getPassword() {
        return password;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getToken() {
        return token;
    }

    public String getReg_time() {
        return reg_time;
    }

    /**
     * Any realname value other than 1, including the default 0, counts as not verified.
     */
    public boolean isRealName() {
        return realname == 1;
    }

    public int getIsTransfer() {
        return is_transfer;
    }

    public int getIsForce() {
        return is_force;
    }
}
