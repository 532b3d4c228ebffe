/*
 * A sync adapter whose sync pass moves no data: it ignores the account, extras, authority and
 * provider and leaves syncResult untouched, so calling the application singleton is its only
 * effect.
 */
package com.milavia.joga.adapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.milavia.joga.application.TRApplication;

/**
 * The keep-alive account's sync adapter: each sync the system runs starts the periodic job.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * AbstractThreadedSyncAdapter calls this on the thread it starts for each sync, so
     * startPeriodicJob runs off the main thread.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        TRApplication.getInstance().startPeriodicJob();
    }
}
