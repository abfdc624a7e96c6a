/*
 * Describes a game role at the moment of an event such as sign-in, role creation, entering the
 * game, level-up or exit, which the five type codes identify. Instances are immutable. The
 * constructor is package-private, so code outside this package gets instances only through
 * Builder, whose build step replaces unknown types and missing values with empty strings.
 */
package com.veldatix.sdk.ygbusinesslibs.payment.entity;

import android.support.annotation.Keep;

@Keep
public final class RoleInfo {
    /** 登录 **/
    public static final String TYPE_SIGN_IN = "1";
    /** 创建角色 **/
    public static final String TYPE_CREATE_ROLE = "2";
    /** 进入游戏 **/
    public static final String TYPE_ENTER_GAME = "3";
    /** 角色升级 **/
    public static final String TYPE_LEVEL_UP = "4";
    /** 登出 **/
    public static final String TYPE_EXIT_GAME = "5";

    /** 事件类型 **/
    private final String type;
    /** 服务器ID **/
    private final String serverId;
    /** 服务器名称 **/
    private final String serverName;
    /** 角色ID **/
    private final String roleId;
    /** 角色名称 **/
    private final String roleName;
    /** 角色等级 **/
    private final String roleLevel;
    /** 累计商城支付金额 **/
    private final String payLevel;
    /**
     * Unlike the other fields, build keeps an empty extension and replaces only null.
     */
    private final String extension;

    /**
     * Stores the values unchecked. The argument order must match the call in Builder.build, since
     * every parameter is a String.
     */
    RoleInfo(String type, String serverId, String serverName, String roleId, String roleName, String roleLevel, String payLevel, String extension) {
        this.type = type;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.payLevel = payLevel;
        this.extension = extension;
    }

    public String getType() {
        return type;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getPayLevel() {
        return payLevel;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Compares the type against the five codes by exact string equality, so " 1" or "01" is not
     * legal. A null argument would throw, which is why build tests for null first.
     */
    private static boolean isTypeLegal(String type) {
        return type.equals(TYPE_SIGN_IN) || type.equals(TYPE_CREATE_ROLE) || type.equals(TYPE_ENTER_GAME)
                || type.equals(TYPE_LEVEL_UP) || type.equals(TYPE_EXIT_GAME);
    }

    /**
     * Fields are private and start as null. Each with-method overwrites one field and returns this
     * builder for chaining.
     */
    @Keep
    public static final class Builder {
        private String nestedType;
        private String nestedServerId;
        private String nestedServerName;
        private String nestedRoleId;
        private String nestedRoleName;
        private String nestedRoleLevel;
        private String nestedPayLevel;
        private String nestedExtension;

        public Builder() {

        }

        public Builder withType(String type) {
            this.nestedType = type;
            return this;
        }

        public Builder withServerId(String serverId) {
            this.nestedServerId = serverId;
            return this;
        }

        public Builder withServerName(String serverName) {
            this.nestedServerName = serverName;
            return this;
        }

        public Builder withRoleId(String roleId) {
            this.nestedRoleId = roleId;
            return this;
        }

        public Builder withRoleName(String roleName) {
            this.nestedRoleName = roleName;
            return this;
        }

        public Builder withRoleLevel(String roleLevel) {
            this.nestedRoleLevel = roleLevel;
            return this;
        }

        public Builder withPayLevel(String payLevel) {
            this.nestedPayLevel = payLevel;
            return this;
        }

        public Builder withExtension(String extension) {
            this.nestedExtension = extension;
            return this;
        }

        /**
         * Normalises the fields and writes the results back into the builder before constructing
         * the role. Example: withType("6") with nothing else set gives type "" and "" for every
         * other field.
         */
        public RoleInfo build() {
            // The null test must come first: the short-circuit OR skips isTypeLegal for null,
            // which would otherwise throw on type.equals.
            if (null == nestedType || !RoleInfo.isTypeLegal(nestedType)) {
                nestedType = "";
            }

            // Null and empty both end as "", so in effect only null values are replaced here and
            // below.
            if (null == nestedServerId || nestedServerId.isEmpty()) {
                nestedServerId = "";
            }

            if (null == nestedServerName || nestedServerName.isEmpty()) {
                nestedServerName = "";
            }

            if (null == nestedRoleId || nestedRoleId.isEmpty()) {
                nestedRoleId = "";
            }

            if (null == nestedRoleName || nestedRoleName.isEmpty()) {
                nestedRoleName = "";
            }

            if (null == nestedRoleLevel || nestedRoleLevel.isEmpty()) {
                nestedRoleLevel = "";
            }

            if (null == nestedPayLevel || nestedPayLevel.isEmpty()) {
                nestedPayLevel = "";
            }

            if (null == nestedExtension) {
                nestedExtension = "";
            }

            return new RoleInfo(nestedType, nestedServerId, nestedServerName, nestedRoleId, nestedRoleName, nestedRoleLevel, nestedPayLevel, nestedExtension);
        }
    }
}
