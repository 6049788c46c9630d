/*
 * Carries a role's data from the game to the presenter's submitExtendData; setters and getters
 * pass values through with no validation.
 */
package com.selvora.game.sdk;

/**
 * A role's data as the game submits it. Data type 2: role created, 3: enter game, 4: level up.
 */
public class YJUserExtraData {
    /**
     * dataType is not checked against the listed values, so any int the game sets is carried on.
     */
    private int dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private int roleLevel;
    /**
     * moneyNum is kept as text, unlike roleLevel, so whatever string the game passes travels
     * unchanged.
     */
    private String moneyNum;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    @Override
    public String toString() {
        // toString leaves out serverName and moneyNum, so log lines show only the type, server id
        // and role fields.
        return "YJUserExtraData{dataType=" + dataType + ", serverID=" + serverID + ", roleID=" + roleID
                + ", roleName=" + roleName + ", roleLevel=" + roleLevel + "}";
    }
}
