package com.selvora.game.sdk;

/**
 * What the game receives after a login: the user id and the token to verify on its server.
 */
public class YJToken {
    private final boolean suc;
    private final long userID;
    private final String userName;
    private final String token;

    public YJToken(boolean suc, long userID, String userName, String token) {
        this.suc = suc;
        this.userID = userID;
        this.userName = userName;
        this.token = token;
    }

    public boolean isSuc() {
        return suc;
    }

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "YJToken{suc=" + suc + ", userID=" + userID + ", userName=" + userName + "}";
    }
}
