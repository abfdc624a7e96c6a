// Part of the SDK server stand-in: the sign-in and email account calls (sign-in of visitors,
// email accounts, Google, Facebook and Twitter; registration, codes by mail and passwords).
package com.veldatix.sdk.server;

import org.json.JSONObject;

import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class UserCalls {

    static void register(final SdkServer server) {
        final Accounts accounts = server.accounts;
        final Random random = new Random();
        // emails whose mailed code was checked, waiting for their registration
        final Set<String> checked = ConcurrentHashMap.newKeySet();

        server.on("sdk.user.loginVisitor", request -> {
            SdkServer.require(request, "udid");
            String udid = request.data.getString("udid");
            Accounts.Account account = accounts.find("visitor", udid);
            return signedIn(account != null ? account : accounts.create("visitor", udid));
        });
        server.on("sdk.user.login", request -> {
            SdkServer.require(request, "email", "password");
            return signedIn(withPassword(accounts, request.data.getString("email"), request.data.getString("password")));
        });
        server.on("sdk.user.getRegEmailCode", request -> {
            SdkServer.require(request, "email");
            String email = request.data.getString("email");
            if (accounts.byEmail(email) != null) {
                throw new SdkServer.Failure("This email is already registered");
            }
            mail(server, random, email);
            return null;
        });
        server.on("sdk.user.getEmailCode", request -> {
            SdkServer.require(request, "email");
            String email = request.data.getString("email");
            if (accounts.byEmail(email) == null) {
                throw new SdkServer.Failure("No account with this email");
            }
            mail(server, random, email);
            return null;
        });
        server.on("sdk.user.checkEmail", request -> {
            SdkServer.require(request, "email", "code");
            String email = request.data.getString("email");
            checkCode(server, email, request.data.getString("code"));
            checked.add(email.toLowerCase());
            return null;
        });
        server.on("sdk.user.reg", request -> {
            SdkServer.require(request, "email", "password");
            String email = request.data.getString("email");
            if (accounts.byEmail(email) != null) {
                throw new SdkServer.Failure("This email is already registered");
            }
            if (!checked.remove(email.toLowerCase())) {
                throw new SdkServer.Failure("Please verify the email first");
            }
            Accounts.Account account = accounts.create("email", email);
            account.password = request.data.getString("password");
            return new JSONObject().put("uid", account.uid);
        });
        server.on("sdk.user.lookForPwd", request -> {
            SdkServer.require(request, "email", "code", "passwordNew");
            String email = request.data.getString("email");
            checkCode(server, email, request.data.getString("code"));
            Accounts.Account account = accounts.byEmail(email);
            if (account == null) {
                throw new SdkServer.Failure("No account with this email");
            }
            account.password = request.data.getString("passwordNew");
            server.mailedCodes.remove(email);
            return null;
        });
        server.on("sdk.user.checkPwd", request -> {
            SdkServer.require(request, "email", "passwordOld");
            withPassword(accounts, request.data.getString("email"), request.data.getString("passwordOld"));
            return null;
        });
        server.on("sdk.user.updatePwd", request -> {
            SdkServer.require(request, "email", "passwordOld", "passwordNew");
            Accounts.Account account = withPassword(accounts, request.data.getString("email"),
                    request.data.getString("passwordOld"));
            account.password = request.data.getString("passwordNew");
            return null;
        });
        server.on("sdk.user.googleLogin", request -> {
            SdkServer.require(request, "id");
            String id = request.data.getString("id");
            // the Google account as the SDK read it, posted beside the signed data
            String googleInfo = request.field("googleInfo");
            if (googleInfo == null || !id.equals(new JSONObject(googleInfo).optString("id"))) {
                throw new SdkServer.Failure("Google account does not match");
            }
            return signedIn(thirdParty(accounts, "google", id));
        });
        server.on("sdk.user.facebookLogin", request -> {
            SdkServer.require(request, "userId", "token");
            return signedIn(thirdParty(accounts, "facebook", request.data.getString("userId")));
        });
        server.on("sdk.user.twitterLogin", request -> {
            SdkServer.require(request, "twitterId", "token", "tokenSecret");
            return signedIn(thirdParty(accounts, "twitter", request.data.getString("twitterId")));
        });
        server.on("sdk.user.getUserWithUid", request -> {
            SdkServer.require(request, "uid");
            Accounts.Account account = accounts.byUid(request.data.getString("uid"));
            if (account == null) {
                throw new SdkServer.Failure("No such user");
            }
            String email = account.type.equals("email") ? account.key : account.email;
            return new JSONObject().put("hasBondEmail", email.isEmpty() ? 0 : 1).put("email", email);
        });
    }

    private static Accounts.Account thirdParty(Accounts accounts, String type, String id) {
        Accounts.Account account = accounts.find(type, id);
        return account != null ? account : accounts.create(type, id);
    }

    /**
     * The email account (or the account with that email bound) whose password is this hash.
     */
    private static Accounts.Account withPassword(Accounts accounts, String email, String password) throws SdkServer.Failure {
        Accounts.Account account = accounts.byEmail(email);
        if (account == null || account.password == null) {
            throw new SdkServer.Failure("No account with this email");
        }
        if (!account.password.equals(password)) {
            throw new SdkServer.Failure("Wrong password");
        }
        return account;
    }

    private static void mail(SdkServer server, Random random, String email) {
        server.mailedCodes.put(email, String.format("%06d", random.nextInt(1000000)));
    }

    private static void checkCode(SdkServer server, String email, String code) throws SdkServer.Failure {
        if (!code.equals(server.mailedCodes.get(email))) {
            throw new SdkServer.Failure("Wrong code");
        }
    }

    /**
     * What every sign-in answers: the account, a new session id, and "empty" for an account
     * without an email.
     */
    private static JSONObject signedIn(Accounts.Account account) throws Exception {
        String email = account.type.equals("email") ? account.key : account.email;
        return new JSONObject()
                .put("uid", account.uid)
                .put("email", email.isEmpty() ? "empty" : email)
                .put("nick_name", "Player" + account.uid)
                .put("profile", "")
                .put("sid", UUID.randomUUID().toString().replace("-", ""));
    }
}
