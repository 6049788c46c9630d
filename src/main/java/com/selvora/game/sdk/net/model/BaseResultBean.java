package com.selvora.game.sdk.net.model;

/**
 * The server's answer: ret 1 is success, msg the reason otherwise.
 */
public class BaseResultBean<T> {
    public int ret;
    public String msg;
    public T data;
    public int state;
}
