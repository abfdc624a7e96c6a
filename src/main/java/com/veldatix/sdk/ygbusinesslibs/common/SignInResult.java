/*
 * Carries one signed-in account as mutable fields that the SDK fills through setters before the
 * game receives it.
 */
package com.veldatix.sdk.ygbusinesslibs.common;

import com.veldatix.sdk.ygbusinesslibs.payment.entity.RoleInfo;

/**
 * The signed-in account, handed to the game by SignInCallback.onSuccess.
 */
public class SignInResult {

    public enum TYPE_ACCOUNT {
        VISITOR, EMAIL, GOOGLE, FACEBOOK, TWITTER
    }

    /**
     * Public and assigned directly, not through a setter or the constructor; it is null until the
     * sign-in code sets it, so readers should allow for null.
     */
    public TYPE_ACCOUNT accountType;

    private String uid;
    private String email;
    private String nickname;
    private String sid;
    private String profile;
    private String bindingEmail;
    /**
     * Kept apart from bindingEmail: nothing here derives one from the other, and it is false until
     * set.
     */
    private boolean hasBoundEmail;
    /**
     * Null unless the sign-in code attaches role data.
     */
    private RoleInfo roleInfo;

    /**
     * Leaves every field null or false; each value must be set after construction.
     */
    public SignInResult() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getBindingEmail() {
        return bindingEmail;
    }

    public void setBindingEmail(String bindingEmail) {
        this.bindingEmail = bindingEmail;
    }

    public boolean isHasBoundEmail() {
        return hasBoundEmail;
    }

    public void setHasBoundEmail(boolean hasBoundEmail) {
        this.hasBoundEmail = hasBoundEmail;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }
}
