/*
 * Bound service whose binder is an AbstractAccountAuthenticator created in onCreate, plus a helper
 * that builds Account objects of type "Account" for a given name. Every authenticator operation
 * returns null, so account requests routed to it get no result bundle, token or label.
 */
package com.milavia.joga.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class TRAccountKeepLiveService extends Service {
    private KeepLiveAuthenticator authenticator;

    @Override
    public void onCreate() {
        // Android calls onCreate before onBind, so the authenticator exists when the binder is
        // requested.
        authenticator = new KeepLiveAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    /**
     * Only builds the Account object; it does not register it with AccountManager itself.
     */
    public static Account createAccount(String name) {
        Account account = new Account("Account", name);
        return account;
    }

    /**
     * A non-static inner class, so each instance is tied to the service that created it.
     */
    class KeepLiveAuthenticator extends AbstractAccountAuthenticator {

        public KeepLiveAuthenticator(Context context) {
            super(context);
            AccountManager.get(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String
                authTokenType, Bundle options) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String
                authTokenType, Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[]
                features) {
            return null;
        }
    }
}
