// Part of the SDK server stand-in: the email binding calls (binding an email to an account,
// unbinding it, and changing the bound email).
package com.veldatix.sdk.server;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class BindingCalls {

    static void register(final SdkServer server) {
        final Accounts accounts = server.accounts;
        // players (uid) whose bound email was verified for a change
        final Set<String> changing = ConcurrentHashMap.newKeySet();

        server.on("sdk.user.bindEmail", request -> {
            SdkServer.require(request, "uid", "email", "password");
            Accounts.Account account = signedIn(accounts, request);
            String email = request.data.getString("email");
            Accounts.Account owner = accounts.byEmail(email);
            if (owner != null && owner != account) {
                throw new SdkServer.Failure("This email is already used by another account");
            }
            String code = request.data.optString("code");
            // Without a code the email must have been checked with its mailed code from this device.
            if (code.isEmpty() ? !checked(server, email, request.data.optString("udid")) : !code.equals(server.mailedCodes.get(email))) {
                throw new SdkServer.Failure("Wrong code");
            }
            account.email = email;
            account.password = request.data.getString("password");
            server.mailedCodes.remove(email);
            return new JSONObject();
        });
        server.on("sdk.user.unbindEmail", request -> {
            SdkServer.require(request, "uid");
            Accounts.Account account = signedIn(accounts, request);
            if (account.email.isEmpty()) {
                throw new SdkServer.Failure("No email is bound to this account");
            }
            account.email = "";
            account.password = null;
            return new JSONObject();
        });
        server.on("sdk.user.verifyChangeEmail", request -> {
            SdkServer.require(request, "uid", "email", "code");
            Accounts.Account account = signedIn(accounts, request);
            String email = request.data.getString("email");
            if (!account.email.equalsIgnoreCase(email)) {
                throw new SdkServer.Failure("This email is not bound to this account");
            }
            if (!request.data.getString("code").equals(server.mailedCodes.get(email))) {
                throw new SdkServer.Failure("Wrong code");
            }
            server.mailedCodes.remove(email);
            changing.add(account.uid);
            return new JSONObject();
        });
        server.on("sdk.user.changeEmail", request -> {
            SdkServer.require(request, "uid", "email", "code");
            Accounts.Account account = signedIn(accounts, request);
            String email = request.data.getString("email");
            if (!changing.contains(account.uid)) {
                throw new SdkServer.Failure("Please verify the bound email first");
            }
            if (accounts.byEmail(email) != null) {
                throw new SdkServer.Failure("This email is already used by another account");
            }
            if (!request.data.getString("code").equals(server.mailedCodes.get(email))) {
                throw new SdkServer.Failure("Wrong code");
            }
            changing.remove(account.uid);
            account.email = email;
            server.mailedCodes.remove(email);
            return new JSONObject();
        });
    }

    private static Accounts.Account signedIn(Accounts accounts, SdkServer.Request request) throws Exception {
        Accounts.Account account = accounts.byUid(request.data.getString("uid"));
        if (account == null) {
            throw new SdkServer.Failure("No such user");
        }
        return account;
    }

    /**
     * Whether an earlier sdk.user.checkEmail from this device carried the code last mailed to the
     * email.
     */
    private static boolean checked(SdkServer server, String email, String udid) {
        String code = server.mailedCodes.get(email);
        for (SdkServer.Request check : server.requests("sdk.user.checkEmail")) {
            if (code != null && check.data.optString("email").equalsIgnoreCase(email)
                    && code.equals(check.data.optString("code")) && udid.equals(check.data.optString("udid"))) {
                return true;
            }
        }
        return false;
    }
}
