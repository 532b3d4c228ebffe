/*
 * Gives single-instance access to the follow table through the shared session, so it works only
 * after ComponentInitializer.init. save replaces a row with the same key instead of adding a
 * second one, and deleteAll empties the table.
 */
package com.milavia.components.db;

import com.milavia.components.core.ComponentInitializer;
import com.milavia.components.entry.TRFollowEntry;
import com.milavia.joga.database.TRFollowEntryDao;

import java.util.List;

/**
 * Follow relations in the database, keyed by the other user's id.
 */
public class FollowDao {
    private static final FollowDao instance = new FollowDao();

    public static FollowDao getInstance() {
        return instance;
    }

    private TRFollowEntryDao dao() {
        return ComponentInitializer.getDaoSession().getTRFollowEntryDao();
    }

    public void save(TRFollowEntry entry) {
        dao().insertOrReplace(entry);
    }

    public List<TRFollowEntry> queryAll() {
        return dao().loadAll();
    }

    public void deleteAll() {
        dao().deleteAll();
    }
}
