/*
 * Builds, for one database and one identity-scope choice, a DAO for each of six entity types, and
 * makes them reachable by entity class and through getters. The constructor first clones each
 * config from the map DaoMaster fills and gives the clone its own identity scope. It then hands
 * each clone to a new DAO together with this session, and finally registers each DAO under its
 * entity class. Cloning keeps one session's identity cache from being attached to configs that
 * other sessions share.
 */
package com.milavia.joga.database;

import com.milavia.components.download.DownloadTask;
import com.milavia.components.entry.TRCollectLikeEntry;
import com.milavia.components.entry.TRFollowEntry;
import com.milavia.components.entry.TRMsgEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRUploadVideoEntry;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {
    /**
     * Per-session copies of the master's configs; each carries an identity scope created for this
     * session alone.
     */
    private final DaoConfig downloadTaskConfig;
    private final DaoConfig followEntryConfig;
    private final DaoConfig postContentEntryConfig;
    private final DaoConfig collectLikeEntryConfig;
    private final DaoConfig msgEntryConfig;
    private final DaoConfig uploadVideoEntryConfig;

    /**
     * DAOs built once in the constructor and kept for the session's life; the getters return these
     * same instances.
     */
    private final DownloadTaskDao downloadTaskDao;
    private final TRFollowEntryDao followEntryDao;
    private final TRPostContentEntryDao postContentEntryDao;
    private final TRCollectLikeEntryDao collectLikeEntryDao;
    private final TRMsgEntryDao msgEntryDao;
    private final TRUploadVideoEntryDao uploadVideoEntryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // clone gives this session a private config, so initIdentityScope does not attach a cache
        // to the master's shared entry; if the class was never registered, get returns null and
        // this line throws.
        downloadTaskConfig = daoConfigMap.get(DownloadTaskDao.class).clone();
        downloadTaskConfig.initIdentityScope(type);

        followEntryConfig = daoConfigMap.get(TRFollowEntryDao.class).clone();
        followEntryConfig.initIdentityScope(type);

        postContentEntryConfig = daoConfigMap.get(TRPostContentEntryDao.class).clone();
        postContentEntryConfig.initIdentityScope(type);

        collectLikeEntryConfig = daoConfigMap.get(TRCollectLikeEntryDao.class).clone();
        collectLikeEntryConfig.initIdentityScope(type);

        msgEntryConfig = daoConfigMap.get(TRMsgEntryDao.class).clone();
        msgEntryConfig.initIdentityScope(type);

        uploadVideoEntryConfig = daoConfigMap.get(TRUploadVideoEntryDao.class).clone();
        uploadVideoEntryConfig.initIdentityScope(type);

        // DAOs are made only after every config has its scope, because each DAO takes its identity
        // scope from the config it is handed.
        downloadTaskDao = new DownloadTaskDao(downloadTaskConfig, this);
        followEntryDao = new TRFollowEntryDao(followEntryConfig, this);
        postContentEntryDao = new TRPostContentEntryDao(postContentEntryConfig, this);
        collectLikeEntryDao = new TRCollectLikeEntryDao(collectLikeEntryConfig, this);
        msgEntryDao = new TRMsgEntryDao(msgEntryConfig, this);
        uploadVideoEntryDao = new TRUploadVideoEntryDao(uploadVideoEntryConfig, this);

        // Mapping each entity class to its DAO lets AbstractDaoSession's generic insert, load and
        // delete methods find the right DAO from an entity's class.
        registerDao(DownloadTask.class, downloadTaskDao);
        registerDao(TRFollowEntry.class, followEntryDao);
        registerDao(TRPostContentEntry.class, postContentEntryDao);
        registerDao(TRCollectLikeEntry.class, collectLikeEntryDao);
        registerDao(TRMsgEntry.class, msgEntryDao);
        registerDao(TRUploadVideoEntry.class, uploadVideoEntryDao);
    }

    /**
     * Returns the DAO built in the constructor, so every call gives the same instance.
     */
    public DownloadTaskDao getDownloadTaskDao() {
        return downloadTaskDao;
    }

    public TRFollowEntryDao getTRFollowEntryDao() {
        return followEntryDao;
    }

    public TRPostContentEntryDao getTRPostContentEntryDao() {
        return postContentEntryDao;
    }

    public TRCollectLikeEntryDao getTRCollectLikeEntryDao() {
        return collectLikeEntryDao;
    }

    public TRMsgEntryDao getTRMsgEntryDao() {
        return msgEntryDao;
    }

}
