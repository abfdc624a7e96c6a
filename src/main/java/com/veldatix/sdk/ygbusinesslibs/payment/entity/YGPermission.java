/*
 * Pairs an Android permission name, such as android.permission.CAMERA, with its explanation text;
 * both start null and are set through setters.
 */
package com.veldatix.sdk.ygbusinesslibs.payment.entity;

/**
 * A runtime permission that the SDK asks for, with the reason shown to the player.
 */
public class YGPermission {
    private String permission;
    private String description;

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
