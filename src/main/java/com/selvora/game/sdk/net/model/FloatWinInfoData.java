package com.selvora.game.sdk.net.model;

/**
 * The float window settings the server gives at init.
 */
public class FloatWinInfoData {
    public boolean h5sdk;
    /** -2 when the server sets nothing. */
    public int isSdkReport = -2;
    public String transferPackage;
    public String transferUrl;
    public int isShowWxKf = 1;
    public boolean hideWin;
}
