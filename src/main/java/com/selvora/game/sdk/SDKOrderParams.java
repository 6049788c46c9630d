package com.selvora.game.sdk;

/**
 * A game's pay params with the order the server created for them.
 */
public class SDKOrderParams extends YJPayParams {
    public String orderID;

    SDKOrderParams(YJPayParams params, String orderID) {
        setProductId(params.getProductId());
        setProductName(params.getProductName());
        setPrice(params.getPrice());
        setBuyNum(params.getBuyNum());
        setServerID(params.getServerID());
        setRoleID(params.getRoleID());
        this.orderID = orderID;
    }
}
