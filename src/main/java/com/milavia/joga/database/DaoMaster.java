package com.milavia.joga.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.a.d;
import org.greenrobot.greendao.b_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends b_2 {
    /**
     * Creates underlying database tables using DAOs.
     */
    public static void createAllTables(org.greenrobot.greendao.a.a db, boolean ifNotExists) {
        // Every table uses the same ifNotExists flag. Tables that define an index create it in the
        // same createTable call.
        DownloadTaskDao.createTable(db, ifNotExists);
        TRFollowEntryDao.createTable(db, ifNotExists);
        TRPostContentEntryDao.createTable(db, ifNotExists);
        TRCollectLikeEntryDao.createTable(db, ifNotExists);
        TRMsgEntryDao.createTable(db, ifNotExists);
        TRUploadVideoEntryDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database tables using DAOs. */
    public static void dropAllTables(org.greenrobot.greendao.a.a db, boolean ifExists) {
        DownloadTaskDao.dropTable(db, ifExists);
        TRFollowEntryDao.dropTable(db, ifExists);
        TRPostContentEntryDao.dropTable(db, ifExists);
        TRCollectLikeEntryDao.dropTable(db, ifExists);
        TRMsgEntryDao.dropTable(db, ifExists);
        TRUploadVideoEntryDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends org.greenrobot.greendao.a.b {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Schema version 3. This must stay equal to the version passed in the DaoMaster
            // constructor.
            super(context, name, factory, 3);
        }

        @Override
        public void a(org.greenrobot.greendao.a.a db) {
            Log.i("greenDAO", "Creating tables for schema version 3");
            // false means an existing table makes creation fail rather than silently keeping an
            // old layout.
            createAllTables(db, false);
        }
    }
	
    public DaoMaster(SQLiteDatabase db) {
        this(new d(db));
    }
    
    public DaoMaster(org.greenrobot.greendao.a.a db) {
        // Must stay equal to the version in OpenHelper.
        super(db, 3);
        // DaoSession looks up a config for each of these six DAO classes, so this list and that
        // one must stay in step.
        a(DownloadTaskDao.class);
        a(TRFollowEntryDao.class);
        a(TRPostContentEntryDao.class);
        a(TRCollectLikeEntryDao.class);
        a(TRMsgEntryDao.class);
        a(TRUploadVideoEntryDao.class);
    }
    
    /**
     * Every call builds a new DaoSession with Session identity scope.
     */
    public DaoSession a() {
        return new DaoSession(a_4, IdentityScopeType.Session, c);
    }

}
