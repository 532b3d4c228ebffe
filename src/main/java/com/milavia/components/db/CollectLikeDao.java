/*
 * Gives single-instance access to the like and collect table. Each call fetches the DAO from the
 * shared session, so it works only after ComponentInitializer.init. save replaces any row with the
 * same key.
 */
package com.milavia.components.db;

import com.milavia.components.core.ComponentInitializer;
import com.milavia.components.entry.TRCollectLikeEntry;
import com.milavia.joga.database.TRCollectLikeEntryDao;

import java.util.List;

/**
 * Like and collect states in the database; one row per post and data type.
 */
public class CollectLikeDao {
    private static final CollectLikeDao instance = new CollectLikeDao();

    public static CollectLikeDao getInstance() {
        return instance;
    }

    private TRCollectLikeEntryDao dao() {
        return ComponentInitializer.getDaoSession().getTRCollectLikeEntryDao();
    }

    public void save(TRCollectLikeEntry entry) {
        // Stamped on every save, so a replaced row carries the time of its latest save, not its
        // first.
        entry.setTime(System.currentTimeMillis());
        dao().insertOrReplace(entry);
    }

    public List<TRCollectLikeEntry> queryAll() {
        return dao().loadAll();
    }

    public void delete(TRCollectLikeEntry entry) {
        dao().delete(entry);
    }

    public void deleteAll() {
        dao().deleteAll();
    }
}
