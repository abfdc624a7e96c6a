/*
 * Public fields, read and written directly with no accessors or locking. Account code writes them,
 * for example the visitor sign-in sets signInResult and isBindEmail from a worker thread, and
 * screens such as the profile read them later.
 */
package com.veldatix.sdk.ygbusinesslibs.common;

import com.veldatix.sdk.ygbusinesslibs.account.LoginInfo;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The state of the device and the signed-in player, shared by the SDK's parts.
 */
public class BaseInfo {
    /**
     * Null while no player is signed in.
     */
    public SignInResult signInResult;
    public UserExtraData extraData;
    public String UUID;
    public String advertisingId;
    public boolean optOutEnabled;
    public ArrayList<LoginInfo> loginList;
    /**
     * The last email sign-in of the history.
     */
    public LoginInfo login = new LoginInfo();
    public JSONObject gameInfo;
    public JSONObject sdkInfo;
    public boolean isFirst;
    /**
     * Visitor sign-in sets it false when the server's email is the literal "empty".
     */
    public boolean isBindEmail;
    public boolean isGoogleSignIn;
    public boolean isFacebookSignIn;
    public boolean isBindGoogle;
    public boolean isBindFacebook;
    public boolean isEmailSignIn;
    public int forceBind;
    public String resetAcc;
    public boolean goCheckPermission;
    public boolean isPermissionGranted;
}
