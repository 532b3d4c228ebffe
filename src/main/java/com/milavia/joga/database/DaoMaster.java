/*
 * Sets up a SQLite schema at version 3 made of six entity tables, and hands out sessions over it.
 * The static create and drop helpers call each table's own static method in one fixed order. When
 * a new database file is made, the open helper calls the create helper. The constructor registers
 * the same six DAO classes so that each session it opens can look up and clone their configs, and
 * every session it returns uses that one database.
 */
package com.milavia.joga.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Creates underlying database tables using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each call runs a CREATE TABLE; with ifNotExists false, a table that already exists makes
        // the statement fail, so onCreate depends on a fresh database file.
        DownloadTaskDao.createTable(db, ifNotExists);
        TRFollowEntryDao.createTable(db, ifNotExists);
        TRPostContentEntryDao.createTable(db, ifNotExists);
        TRCollectLikeEntryDao.createTable(db, ifNotExists);
        TRMsgEntryDao.createTable(db, ifNotExists);
        TRUploadVideoEntryDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database tables using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        DownloadTaskDao.dropTable(db, ifExists);
        TRFollowEntryDao.dropTable(db, ifExists);
        TRPostContentEntryDao.dropTable(db, ifExists);
        TRCollectLikeEntryDao.dropTable(db, ifExists);
        TRMsgEntryDao.dropTable(db, ifExists);
        TRUploadVideoEntryDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Schema version 3 goes to the Android open helper, which compares it with the version
            // stored in the file to choose between create and upgrade; keep it equal to the 3
            // given to the DaoMaster constructor below.
            super(context, name, factory, 3);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 3");
            createAllTables(db, false);
        }
    }
	
    /**
     * Wraps a raw Android SQLiteDatabase in greenDAO's Database interface and delegates to the
     * other constructor.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        super(db, 3);
        // Each registration puts one DaoConfig into daoConfigMap; DaoSession looks up every one of
        // these classes and calls clone on the result, so a class left out here makes session
        // creation throw.
        registerDaoClass(DownloadTaskDao.class);
        registerDaoClass(TRFollowEntryDao.class);
        registerDaoClass(TRPostContentEntryDao.class);
        registerDaoClass(TRCollectLikeEntryDao.class);
        registerDaoClass(TRMsgEntryDao.class);
        registerDaoClass(TRUploadVideoEntryDao.class);
    }
    
    /**
     * Session scope gives each session its own identity cache, so loading the same row twice in
     * one session returns the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
