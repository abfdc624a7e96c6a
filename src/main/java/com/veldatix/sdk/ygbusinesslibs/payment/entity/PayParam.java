/*
 * Holds one payment order that is filled only through the nested Builder and then read through
 * getters, since PayParam itself has no setters.
 */
package com.veldatix.sdk.ygbusinesslibs.payment.entity;

/**
 * The order that PaymentManager pays, built from the game's OrderInfo.
 */
public class PayParam {
    /**
     * Every value is text as the game gives it; a price such as "0.99" is not parsed or checked
     * here.
     */
    private String price;
    private String productId;
    private String productName;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String currencyType;
    /**
     * Kept as given; nothing here checks that it is a well-formed URL.
     */
    private String notifyURL;
    /**
     * Free text carried with the order; its meaning is up to the caller.
     */
    private String extension;

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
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

    public String getCurrencyType() {
        return currencyType;
    }

    public String getNotifyURL() {
        return notifyURL;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Each setter writes straight into one PayParam and returns the builder, so calls chain;
     * fields never set stay null.
     */
    public static class Builder {
        /**
         * Created once per Builder, so every setter and every build call of that builder share
         * this one object.
         */
        private final PayParam payParam = new PayParam();

        public Builder setPrice(String price) {
            payParam.price = price;
            return this;
        }

        public Builder setProductId(String productId) {
            payParam.productId = productId;
            return this;
        }

        public Builder setProductName(String productName) {
            payParam.productName = productName;
            return this;
        }

        public Builder setServerId(String serverId) {
            payParam.serverId = serverId;
            return this;
        }

        public Builder setServerName(String serverName) {
            payParam.serverName = serverName;
            return this;
        }

        public Builder setRoleId(String roleId) {
            payParam.roleId = roleId;
            return this;
        }

        public Builder setRoleName(String roleName) {
            payParam.roleName = roleName;
            return this;
        }

        public Builder setRoleLevel(String roleLevel) {
            payParam.roleLevel = roleLevel;
            return this;
        }

        public Builder setCurrencyType(String currencyType) {
            payParam.currencyType = currencyType;
            return this;
        }

        public Builder setNotifyURL(String notifyURL) {
            payParam.notifyURL = notifyURL;
            return this;
        }

        public Builder setExtension(String extension) {
            payParam.extension = extension;
            return this;
        }

        /**
         * Returns the same object without a copy: a setter called after build still changes the
         * PayParam already handed out, and calling build twice gives one object, not two.
         */
        public PayParam build() {
            return payParam;
        }
    }
}
