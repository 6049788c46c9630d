/*
 * Holds one purchase the game describes for the presenter's pay call; setters fill it and getters
 * read it back, and no value is checked on the way in.
 */
package com.selvora.game.sdk;

/**
 * What the game sells: the price is in yuan, for buyNum items.
 */
public class YJPayParams {
    private String productId;
    private String productName;
    /**
     * Price is a plain int with no conversion here, so fractions of the unit cannot be expressed.
     */
    private int price;
    /**
     * buyNum starts at 1, so a caller that never sets it buys a single item; nothing rejects zero
     * or a negative count.
     */
    private int buyNum = 1;
    private String serverID;
    private String roleID;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }
}
