/*
 * Holds one fixed snapshot of the game's role data: the constructor sets every value once, and
 * getters then only read them.
 */
package com.veldatix.sdk.ygbusinesslibs.common;

/**
 * The role data that the game reports with submitExtraData.
 */
public class UserExtraData {
    /**
     * All values stay as the strings the game passed; levels such as roleLV are not parsed, so
     * "12" remains text.
     */
    private final String uid;
    private final String serverID;
    private final String serverName;
    private final String roleID;
    private final String roleName;
    private final String roleLV;
    private final String rechargeLV;
    private final String extendstr;

    /**
     * Every argument is a String in a fixed order, so swapping two arguments still compiles but
     * stores values in the wrong fields.
     */
    public UserExtraData(String uid, String serverID, String serverName, String roleID, String roleName,
                         String roleLV, String rechargeLV, String extendstr, String remark) {
        this.uid = uid;
        this.serverID = serverID;
        this.serverName = serverName;
        this.roleID = roleID;
        this.roleName = roleName;
        this.roleLV = roleLV;
        this.rechargeLV = rechargeLV;
        this.extendstr = extendstr;
    }

    public String getUid() {
        return uid;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLV() {
        return roleLV;
    }

    public String getRechargeLV() {
        return rechargeLV;
    }

    public String getExtendstr() {
        return extendstr;
    }
}
