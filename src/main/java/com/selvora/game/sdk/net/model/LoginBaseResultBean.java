package com.selvora.game.sdk.net.model;

/**
 * The answer of an account request: ret 1 is success, msg the reason otherwise.
 */
public class LoginBaseResultBean {
    public int ret;
    public String msg;
}
