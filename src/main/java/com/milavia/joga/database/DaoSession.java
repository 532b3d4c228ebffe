package com.milavia.joga.database;

import com.milavia.components.download.DownloadTask;
import com.milavia.components.entry.TRCollectLikeEntry;
import com.milavia.components.entry.TRFollowEntry;
import com.milavia.components.entry.TRMsgEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRUploadVideoEntry;

import java.util.Map;

import org.greenrobot.greendao.a_2;
import org.greenrobot.greendao.c_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Holds one DAO per entity class, each built from its own per-session config.
 */
public class DaoSession extends c_2 {
    private final org.greenrobot.greendao.b.a downloadTaskConfig;
    private final org.greenrobot.greendao.b.a followEntryConfig;
    private final org.greenrobot.greendao.b.a postContentEntryConfig;
    private final org.greenrobot.greendao.b.a collectLikeEntryConfig;
    private final org.greenrobot.greendao.b.a msgEntryConfig;
    private final org.greenrobot.greendao.b.a uploadVideoEntryConfig;

    private final DownloadTaskDao downloadTaskDao;
    private final TRFollowEntryDao followEntryDao;
    private final TRPostContentEntryDao postContentEntryDao;
    private final TRCollectLikeEntryDao collectLikeEntryDao;
    private final TRMsgEntryDao msgEntryDao;
    private final TRUploadVideoEntryDao uploadVideoEntryDao;

    public DaoSession(org.greenrobot.greendao.a.a db, IdentityScopeType type, Map<Class<? extends a_2<?, ?>>, org.greenrobot.greendao.b.a> daoConfigMap) {
        super(db);

        // If DownloadTaskDao.class were missing from the map, get would return null and the
        // chained call would throw a NullPointerException. Every DAO looked up here must be in the
        // map DaoMaster passes.
        downloadTaskConfig = daoConfigMap.get(DownloadTaskDao.class).a();
        // Every config receives the same identity scope type.
        downloadTaskConfig.a(type);

        followEntryConfig = daoConfigMap.get(TRFollowEntryDao.class).a();
        followEntryConfig.a(type);

        postContentEntryConfig = daoConfigMap.get(TRPostContentEntryDao.class).a();
        postContentEntryConfig.a(type);

        collectLikeEntryConfig = daoConfigMap.get(TRCollectLikeEntryDao.class).a();
        collectLikeEntryConfig.a(type);

        msgEntryConfig = daoConfigMap.get(TRMsgEntryDao.class).a();
        msgEntryConfig.a(type);

        uploadVideoEntryConfig = daoConfigMap.get(TRUploadVideoEntryDao.class).a();
        uploadVideoEntryConfig.a(type);

        // The DAOs are built only after all six configs are set up, and each receives this
        // session.
        downloadTaskDao = new DownloadTaskDao(downloadTaskConfig, this);
        followEntryDao = new TRFollowEntryDao(followEntryConfig, this);
        postContentEntryDao = new TRPostContentEntryDao(postContentEntryConfig, this);
        collectLikeEntryDao = new TRCollectLikeEntryDao(collectLikeEntryConfig, this);
        msgEntryDao = new TRMsgEntryDao(msgEntryConfig, this);
        uploadVideoEntryDao = new TRUploadVideoEntryDao(uploadVideoEntryConfig, this);

        // Each entity class is keyed to its DAO and appears only once.
        a(DownloadTask.class, downloadTaskDao);
        a(TRFollowEntry.class, followEntryDao);
        a(TRPostContentEntry.class, postContentEntryDao);
        a(TRCollectLikeEntry.class, collectLikeEntryDao);
        a(TRMsgEntry.class, msgEntryDao);
        a(TRUploadVideoEntry.class, uploadVideoEntryDao);
    }

}
