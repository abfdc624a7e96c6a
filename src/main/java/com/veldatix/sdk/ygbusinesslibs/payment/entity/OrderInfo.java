/*
 * Holds the details of one purchase order as eleven immutable strings, built through the nested
 * Builder. Callers chain the with-methods in any order and then call build, which turns every
 * unset field into an empty string before passing all eleven values, by position, to the
 * constructor. The getters just return the stored values, so a built order never changes, and an
 * order that came from build never holds null.
 */
package com.veldatix.sdk.ygbusinesslibs.payment.entity;

import android.support.annotation.Keep;

@Keep
public class OrderInfo {
    /**
     * Package-private and final: set once by the constructor, and readable from outside the
     * package only through the getters.
     */
    final String price;
    final String productId;
    final String productName;
    final String serverId;
    final String serverName;
    final String roleId;
    final String roleName;
    final String roleLevel;
    final String currencyType; /** 币种类型 **/
    final String notifyURL;
    final String extension;

    /**
     * Stores the arguments exactly as given, with no checks, so a direct call can leave fields
     * null. The argument order here must match the call in Builder.build; all eleven parameters
     * are strings, so a swapped pair would still compile.
     */
    public OrderInfo(String price, String productId, String productName, String serverId, String serverName, String roleId, String roleName, String roleLevel, String currencyType, String notifyURL, String extension) {
        this.price = price;
        this.productId = productId;
        this.productName = productName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.currencyType = currencyType;
        this.notifyURL = notifyURL;
        this.extension = extension;
    }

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
     * Collects order fields one at a time. Each with-method overwrites its field and returns the
     * same builder so calls can be chained, and a field set twice keeps the last value.
     */
    @Keep
    public static final class Builder {
        /**
         * Fields start as null and are package-visible, so code in this package can also set them
         * without the with-methods.
         */
        String nestedPrice;
        String nestedProductId;
        String nestedProductName;
        String nestedServerId;
        String nestedServerName;
        String nestedRoleId;
        String nestedRoleName;
        String nestedRoleLevel;
        String nestedCurrencyType;
        String nestedNotifyURL;
        String nestedExtension;

        public Builder withPrice(String price) {
            this.nestedPrice = price;
            return this;
        }

        public Builder withProductId(String productId) {
            this.nestedProductId = productId;
            return this;
        }

        public Builder withProductName(String productName) {
            this.nestedProductName = productName;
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

        public Builder withCurrencyType(String currencyType) {
            this.nestedCurrencyType = currencyType;
            return this;
        }

        public Builder withNotifyURL(String notifyURL) {
            this.nestedNotifyURL = notifyURL;
            return this;
        }

        public Builder withExtension(String extension) {
            this.nestedExtension = extension;
            return this;
        }

        /**
         * Normalises each field before constructing the order and writes the normalised values
         * back into the builder, so a second build call gives an equal order. Example:
         * withPrice(null) with no withExtension call gives price "" and extension "".
         */
        public OrderInfo build() {
            // Null and empty both end as "", so an empty string passed in stays as it is and null
            // is the only value actually replaced.
            if (nestedPrice == null || nestedPrice.isEmpty()) {
                nestedPrice = "";
            }

            if (nestedProductId == null || nestedProductId.isEmpty()) {
                nestedProductId = "";
            }

            if (nestedProductName == null || nestedProductName.isEmpty()) {
                nestedProductName = "";
            }

            if (nestedServerId == null || nestedServerId.isEmpty()) {
                nestedServerId = "";
            }

            if (nestedServerName == null || nestedServerName.isEmpty()) {
                nestedServerName = "";
            }

            if (nestedRoleId == null || nestedRoleId.isEmpty()) {
                nestedRoleId = "";
            }

            if (nestedRoleName == null || nestedRoleName.isEmpty()) {
                nestedRoleName = "";
            }

            if (nestedRoleLevel == null || nestedRoleLevel.isEmpty()) {
                nestedRoleLevel = "";
            }

            if (nestedCurrencyType == null || nestedCurrencyType.isEmpty()) {
                nestedCurrencyType = "";
            }

            // Only null is checked for the notify URL and the extension, which has the same effect
            // as the null-or-empty checks above.
            if (nestedNotifyURL == null) {
                nestedNotifyURL = "";
            }

            if (nestedExtension == null) {
                nestedExtension = "";
            }

            return new OrderInfo(nestedPrice, nestedProductId, nestedProductName, nestedServerId, nestedServerName, nestedRoleId, nestedRoleName, nestedRoleLevel, nestedCurrencyType, nestedNotifyURL, nestedExtension);
        }
    }
}
