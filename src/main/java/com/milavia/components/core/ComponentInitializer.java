/*
 * Keeps the app's single database session in static state. At start, init opens the database and
 * reloads the stores kept in it, then refreshes the user. The data classes reach the database
 * through getDaoSession, so init must run first; before it, getDaoSession returns null.
 */
package com.milavia.components.core;

import android.app.Application;

import com.milavia.components.analytics.UserRefresher;
import com.milavia.components.download.DownloadTaskStore;
import com.milavia.components.utils.CollectLikeCache;
import com.milavia.components.utils.FollowCache;
import com.milavia.components.utils.PostContentCache;
import com.milavia.joga.database.DaoMaster;
import com.milavia.joga.database.DaoSession;

/**
 * Opens the app's database at start and loads the caches kept in it.
 */
public class ComponentInitializer {
    private static final String DB_NAME = "joga.db";
    private static Application application;
    private static DaoSession daoSession;

    public static void init(Application app) {
        application = app;
        // The null factory gives SQLite's default cursors; the helper creates or opens the
        // database file under the fixed name.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(app, DB_NAME, null) {
        };
        // The session is stored before the loads below run, so they find it in place.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();

        DownloadTaskStore.restoreTasks();
        CollectLikeCache.reloadCache();
        FollowCache.loadFromDatabase();
        PostContentCache.reload();
        UserRefresher.refreshUser(app);
    }

    /**
     * After a login: reports this user's app version to the server.
     */
    public static void initUserData() {
        UserRefresher.refreshUser(application);
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }
}
