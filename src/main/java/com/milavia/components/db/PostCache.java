package com.milavia.components.db;

import com.milavia.components.core.ComponentInitializer;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.utils.PostContentCache;
import com.milavia.joga.database.TRPostContentEntryDao;

import java.util.List;

/**
 * Posts kept in the database by list type (TRPostContentEntryDao.Properties.ListType): 11 history,
 * 14 saved, 15 uploads. A post is one row per list, post id and data type: saving it again replaces
 * the row and moves it to the top of its list. The saved list is mirrored in memory by
 * PostContentCache.
 */
public class PostCache {
    private static final int SAVED = 14;
    private static final PostCache instance = new PostCache();

    public static PostCache getInstance() {
        return instance;
    }

    private static TRPostContentEntryDao dao() {
        return ComponentInitializer.getDaoSession().getTRPostContentEntryDao();
    }

    /**
     * Stores a copy, so the caller's entry keeps its own id and list type.
     */
    public static void save(TRPostContentEntry entry, int listType) {
        TRPostContentEntry row = TRPostContentEntry.copy(entry);
        row.setId(null);
        row.setListType(listType);
        row.setTime(System.currentTimeMillis());
        dao().insertOrReplace(row);
        if (listType == SAVED) {
            PostContentCache.putPost(row);
        }
    }

    /**
     * Newest first.
     */
    public List<TRPostContentEntry> getPosts(int listType) {
        return dao().queryBuilder()
                .where(TRPostContentEntryDao.Properties.ListType.eq(listType))
                .orderDesc(TRPostContentEntryDao.Properties.Time)
                .list();
    }

    /**
     * The posts of one data type in a list whose save has finished, newest first.
     */
    public List<TRPostContentEntry> getCompletedPosts(int listType, int dataType) {
        return dao().queryBuilder()
                .where(TRPostContentEntryDao.Properties.ListType.eq(listType),
                        TRPostContentEntryDao.Properties.DataType.eq(dataType),
                        TRPostContentEntryDao.Properties.SaveStatus.eq(TRPostContentEntry.SAVE_STATUS_COMPLETE))
                .orderDesc(TRPostContentEntryDao.Properties.Time)
                .list();
    }

    public void removeAction(TRPostContentEntry entry, int listType) {
        dao().queryBuilder()
                .where(TRPostContentEntryDao.Properties.ListType.eq(listType),
                        TRPostContentEntryDao.Properties.PostId.eq(entry.getPostId()),
                        TRPostContentEntryDao.Properties.DataType.eq(entry.getDataType()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        dao().detachAll();
        if (listType == SAVED) {
            PostContentCache.removePost(entry);
        }
    }
}
