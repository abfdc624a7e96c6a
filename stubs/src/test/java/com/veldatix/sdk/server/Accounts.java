// Part of the SDK server stand-in: the players' accounts, kept in memory.
package com.veldatix.sdk.server;

import java.util.ArrayList;
import java.util.List;

public class Accounts {

    public static class Account {
        public final String uid;
        /** visitor, email, google, facebook or twitter */
        public final String type;
        /** what the account signs in with: the udid, the email or the provider's user id */
        public final String key;
        public String password;
        /** the email bound to the account ("" when none) */
        public String email = "";

        Account(String uid, String type, String key) {
            this.uid = uid;
            this.type = type;
            this.key = key;
        }
    }

    private final List<Account> accounts = new ArrayList<>();

    public synchronized Account create(String type, String key) {
        Account account = new Account(String.valueOf(100001 + accounts.size()), type, key);
        accounts.add(account);
        return account;
    }

    public synchronized Account find(String type, String key) {
        for (Account account : accounts) {
            if (account.type.equals(type) && account.key.equals(key)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account byUid(String uid) {
        for (Account account : accounts) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The account that signs in with this email, or that has it bound.
     */
    public synchronized Account byEmail(String email) {
        for (Account account : accounts) {
            if (account.type.equals("email") && account.key.equalsIgnoreCase(email) || account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }
}
