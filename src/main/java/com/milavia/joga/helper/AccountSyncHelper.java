/*
 * Registers a sync account and schedules syncs for it. setupAccountSync adds the account. Only
 * when that add succeeds does it mark the account syncable, turn on automatic sync and add an
 * hourly periodic sync. It then asks for an immediate sync through requestAccountSync in two
 * cases: the account was just added, or the default preferences lack the setup_complete flag. The
 * flag is set afterwards, so a later call with an existing account and the flag set does nothing
 * further.
 */
package com.milavia.joga.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.milavia.joga.service.TRAccountKeepLiveService;

/**
 * Registers the app's sync account and requests syncs for the "com.milavia.joga" authority.
 */
public class AccountSyncHelper {
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void setupAccountSync(final Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean setupComplete = prefs.getBoolean("setup_complete", false);

        Account account = TRAccountKeepLiveService.createAccount("com.milavia.joga.account");
        AccountManager accountManager = (AccountManager) context.getSystemService(android.content.Context.ACCOUNT_SERVICE);
        // addAccountExplicitly returns false when the account already exists, so the sync settings
        // below are applied once per account creation.
        boolean isSuccess = accountManager.addAccountExplicitly(account, null, null);
        if (isSuccess) {
            ContentResolver.setIsSyncable(account, "com.milavia.joga", 1);
            ContentResolver.setSyncAutomatically(account, "com.milavia.joga", true);
            ContentResolver.addPeriodicSync(
                    account,
                    "com.milavia.joga",
                    new Bundle(),
                    3600);
        }
        if (isSuccess || !setupComplete) {
            requestAccountSync();
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean("setup_complete", true).commit();
        }
    }

    public static void requestAccountSync() {
        Bundle settingsBundle = new Bundle();
        // The manual and expedited flags make the sync run at once, whatever the automatic sync
        // setting is.
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(
                TRAccountKeepLiveService.createAccount("com.milavia.joga.account"),
        "com.milavia.joga",
                settingsBundle);
    }
}
