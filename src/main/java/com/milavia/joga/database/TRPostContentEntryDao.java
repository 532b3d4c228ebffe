/*
 * Maps TRPostContentEntry objects to rows of TRPOST_CONTENT_ENTRY for greenDAO. Three nested
 * objects (a user, a video and an image-text entry) are stored as TEXT through converters held in
 * fields. Writing calls each converter's convertToDatabaseValue, and reading turns a non-NULL
 * column back with convertToEntityProperty, so a nested object keeps only what its converter
 * writes and reads. The Properties slots, table columns, bind positions and cursor offsets all
 * follow one twelve-slot order. Unlike the message table, the id is a plain INTEGER PRIMARY KEY.
 */
package com.milavia.joga.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.milavia.components.entry.TRBaseUserEntry;
import com.milavia.components.entry.TRImageTextEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRVideoEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "TRPOST_CONTENT_ENTRY".
*/
public class TRPostContentEntryDao extends AbstractDao<TRPostContentEntry, Long> {

    public static final String TABLENAME = "TRPOST_CONTENT_ENTRY";

    /**
     * Properties of entity TRPostContentEntry.
    */
    public static class Properties {
        /**
         * Integer and Long properties map to nullable columns and primitive ones to NOT NULL; the
         * three entry properties are typed String because that is their stored form.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DataType = new Property(1, Integer.class, "dataType", false, "DATA_TYPE");
        public final static Property ListType = new Property(2, Integer.class, "listType", false, "LIST_TYPE");
        public final static Property PostId = new Property(3, Long.class, "postId", false, "POST_ID");
        public final static Property Time = new Property(4, long.class, "time", false, "TIME");
        public final static Property UserEntry = new Property(5, String.class, "userEntry", false, "USER_ENTRY");
        public final static Property VideoEntry = new Property(6, String.class, "videoEntry", false, "VIDEO_ENTRY");
        public final static Property ImageTextEntry = new Property(7, String.class, "imageTextEntry", false, "IMAGE_TEXT_ENTRY");
        public final static Property CollectStatus = new Property(8, int.class, "collectStatus", false, "COLLECT_STATUS");
        public final static Property LikeStatus = new Property(9, int.class, "likeStatus", false, "LIKE_STATUS");
        public final static Property SaveStatus = new Property(10, int.class, "saveStatus", false, "SAVE_STATUS");
        public final static Property DlProgress = new Property(11, int.class, "dlProgress", false, "DL_PROGRESS");
    }

    /**
     * One converter instance per DAO, reused for every bind and read; the code calls them only
     * with non-null values, so they never receive null.
     */
    private final TRPostContentEntry.TRTempUserEntryConverter userEntryConverter = new TRPostContentEntry.TRTempUserEntryConverter();
    private final TRPostContentEntry.TRVideoEntryConverter videoEntryConverter = new TRPostContentEntry.TRVideoEntryConverter();
    private final TRPostContentEntry.TRImageTextEntryConverter imageTextEntryConverter = new TRPostContentEntry.TRImageTextEntryConverter();

    public TRPostContentEntryDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The same prefix goes into both the table and the unique index statement, so a repeat run
        // with ifNotExists true skips both.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRPOST_CONTENT_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DATA_TYPE\" INTEGER," + // 1: dataType
                "\"LIST_TYPE\" INTEGER," + // 2: listType
                "\"POST_ID\" INTEGER," + // 3: postId
                "\"TIME\" INTEGER NOT NULL ," + // 4: time
                "\"USER_ENTRY\" TEXT," + // 5: userEntry
                "\"VIDEO_ENTRY\" TEXT," + // 6: videoEntry
                "\"IMAGE_TEXT_ENTRY\" TEXT," + // 7: imageTextEntry
                "\"COLLECT_STATUS\" INTEGER NOT NULL ," + // 8: collectStatus
                "\"LIKE_STATUS\" INTEGER NOT NULL ," + // 9: likeStatus
                "\"SAVE_STATUS\" INTEGER NOT NULL ," + // 10: saveStatus
                "\"DL_PROGRESS\" INTEGER NOT NULL );"); // 11: dlProgress
        // One post may appear once per list type and data type: (1, 42, 0) and (2, 42, 0) can both
        // exist, but a second (1, 42, 0) is rejected. SQLite treats NULLs in a unique index as
        // distinct, so rows with any of these three unset are never rejected by it.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TRPOST_CONTENT_ENTRY_LIST_TYPE_DESC_POST_ID_DESC_DATA_TYPE_DESC ON \"TRPOST_CONTENT_ENTRY\"" +
                " (\"LIST_TYPE\" DESC,\"POST_ID\" DESC,\"DATA_TYPE\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRPOST_CONTENT_ENTRY\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, TRPostContentEntry entity) {
        // Clears bindings left from the previous entity so that each skipped null field is stored
        // as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Boxed Integer and Long values are unboxed into bindLong only after the null check;
        // unboxing a null would throw NullPointerException.
        Integer dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(2, dataType);
        }
 
        Integer listType = entity.getListType();
        if (listType != null) {
            stmt.bindLong(3, listType);
        }
 
        Long postId = entity.getPostId();
        if (postId != null) {
            stmt.bindLong(4, postId);
        }
        stmt.bindLong(5, entity.getTime());
 
        // The nested object is serialized by its converter; a null object leaves the column NULL
        // and the converter is not called.
        TRBaseUserEntry userEntry = entity.getUserEntry();
        if (userEntry != null) {
            stmt.bindString(6, userEntryConverter.convertToDatabaseValue(userEntry));
        }
 
        TRVideoEntry videoEntry = entity.getVideoEntry();
        if (videoEntry != null) {
            stmt.bindString(7, videoEntryConverter.convertToDatabaseValue(videoEntry));
        }
 
        TRImageTextEntry imageTextEntry = entity.getImageTextEntry();
        if (imageTextEntry != null) {
            stmt.bindString(8, imageTextEntryConverter.convertToDatabaseValue(imageTextEntry));
        }
        // Status and progress are primitive ints and are always bound, filling the NOT NULL
        // columns.
        stmt.bindLong(9, entity.getCollectStatus());
        stmt.bindLong(10, entity.getLikeStatus());
        stmt.bindLong(11, entity.getSaveStatus());
        stmt.bindLong(12, entity.getDlProgress());
    }

    /**
     * Same binding as the overload above, for a raw SQLiteStatement; the two must stay identical.
     */
    protected final void bindValues(SQLiteStatement stmt, TRPostContentEntry entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(2, dataType);
        }
 
        Integer listType = entity.getListType();
        if (listType != null) {
            stmt.bindLong(3, listType);
        }
 
        Long postId = entity.getPostId();
        if (postId != null) {
            stmt.bindLong(4, postId);
        }
        stmt.bindLong(5, entity.getTime());
 
        TRBaseUserEntry userEntry = entity.getUserEntry();
        if (userEntry != null) {
            stmt.bindString(6, userEntryConverter.convertToDatabaseValue(userEntry));
        }
 
        TRVideoEntry videoEntry = entity.getVideoEntry();
        if (videoEntry != null) {
            stmt.bindString(7, videoEntryConverter.convertToDatabaseValue(videoEntry));
        }
 
        TRImageTextEntry imageTextEntry = entity.getImageTextEntry();
        if (imageTextEntry != null) {
            stmt.bindString(8, imageTextEntryConverter.convertToDatabaseValue(imageTextEntry));
        }
        stmt.bindLong(9, entity.getCollectStatus());
        stmt.bindLong(10, entity.getLikeStatus());
        stmt.bindLong(11, entity.getSaveStatus());
        stmt.bindLong(12, entity.getDlProgress());
    }

    /**
     * The key sits at the start of this entity's slice of the cursor row.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Nested objects are rebuilt only from non-NULL text, so a NULL column gives a null field
     * without calling the converter; time and the four status columns are NOT NULL and are read
     * directly.
     */
    public TRPostContentEntry readEntity(Cursor cursor, int offset) {
        TRPostContentEntry entity = new TRPostContentEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // dataType
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // listType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // postId
            cursor.getLong(offset + 4), // time
            cursor.isNull(offset + 5) ? null : userEntryConverter.convertToEntityProperty(cursor.getString(offset + 5)), // userEntry
            cursor.isNull(offset + 6) ? null : videoEntryConverter.convertToEntityProperty(cursor.getString(offset + 6)), // videoEntry
            cursor.isNull(offset + 7) ? null : imageTextEntryConverter.convertToEntityProperty(cursor.getString(offset + 7)), // imageTextEntry
            cursor.getInt(offset + 8), // collectStatus
            cursor.getInt(offset + 9), // likeStatus
            cursor.getInt(offset + 10), // saveStatus
            cursor.getInt(offset + 11) // dlProgress
        );
        return entity;
    }
    
    /**
     * Stores SQLite's row id in the entity; when the entity already carried an id, the insert used
     * it and rowId equals that id.
     */
    protected final Long updateKeyAfterInsert(TRPostContentEntry entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key instead of throwing.
     */
    public Long getKey(TRPostContentEntry entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final boolean hasKey(TRPostContentEntry entity) {
        return entity.getId() != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, TRPostContentEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDataType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setListType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPostId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setUserEntry(cursor.isNull(offset + 5) ? null : userEntryConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setVideoEntry(cursor.isNull(offset + 6) ? null : videoEntryConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setImageTextEntry(cursor.isNull(offset + 7) ? null : imageTextEntryConverter.convertToEntityProperty(cursor.getString(offset + 7)));
        entity.setCollectStatus(cursor.getInt(offset + 8));
        entity.setLikeStatus(cursor.getInt(offset + 9));
        entity.setSaveStatus(cursor.getInt(offset + 10));
        entity.setDlProgress(cursor.getInt(offset + 11));
    }

}
