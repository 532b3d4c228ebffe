/*
 * Maps DownloadTask objects to rows of the DOWNLOAD_TASK SQLite table for greenDAO's AbstractDao,
 * which calls the methods below during inserts, updates and queries. createTable and dropTable
 * manage the schema. The two bindValues overloads write an entity into a reused statement, and
 * readKey and the readEntity methods rebuild keys and objects from cursor columns. Four things
 * share one column order and must change together when a column is added or moved: the Properties
 * ordinals, the CREATE TABLE list, the bind indices (ordinal plus one) and the cursor offsets. The
 * URL list and the extra object are stored as TEXT through the two converter fields.
 */
package com.milavia.joga.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.milavia.components.download.DownloadTask;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "DOWNLOAD_TASK".
*/
public class DownloadTaskDao extends AbstractDao<DownloadTask, Long> {
    public static final String TABLENAME = "DOWNLOAD_TASK";

    /**
     * Properties of entity DownloadTask.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal, which must equal its position in
         * CREATE TABLE and its cursor offset. Boxed types such as Long and Integer mark the
         * nullable columns, and primitive types mark the NOT NULL ones.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PostId = new Property(1, Long.class, "postId", false, "POST_ID");
        public final static Property DataType = new Property(2, Integer.class, "dataType", false, "DATA_TYPE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property CoverUrl = new Property(4, String.class, "coverUrl", false, "COVER_URL");
        public final static Property DlProgress = new Property(5, int.class, "dlProgress", false, "DL_PROGRESS");
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
        public final static Property Code = new Property(7, int.class, "code", false, "CODE");
        public final static Property ErrMsg = new Property(8, String.class, "errMsg", false, "ERR_MSG");
        public final static Property AddTime = new Property(9, long.class, "addTime", false, "ADD_TIME");
        public final static Property TaskType = new Property(10, int.class, "taskType", false, "TASK_TYPE");
        public final static Property ImagePos = new Property(11, Integer.class, "imagePos", false, "IMAGE_POS");
        public final static Property DlSaveLength = new Property(12, long.class, "dlSaveLength", false, "DL_SAVE_LENGTH");
        public final static Property DlTotalLength = new Property(13, long.class, "dlTotalLength", false, "DL_TOTAL_LENGTH");
        public final static Property DlUrl = new Property(14, String.class, "dlUrl", false, "DL_URL");
        public final static Property DlUrls = new Property(15, String.class, "dlUrls", false, "DL_URLS");
        public final static Property Extra = new Property(16, String.class, "extra", false, "EXTRA");
    }

    /**
     * Both bindValues overloads and both readEntity methods use these converters: writes encode
     * with them and reads decode with them. Together they define the stored TEXT format of the
     * dlUrls and extra columns.
     */
    private final DownloadTask.StringListConverter listConverter = new DownloadTask.StringListConverter();
    private final DownloadTask.ExtraJsonConverter extraConverter = new DownloadTask.ExtraJsonConverter();

    public DownloadTaskDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The same prefix goes on the table and on the index. With ifNotExists true the call can
        // be repeated on an existing database; with false, SQLite raises an error if the table or
        // the index already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are double-quoted, so SQL keywords can be used safely as column names.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_TASK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"POST_ID\" INTEGER," + // 1: postId
                "\"DATA_TYPE\" INTEGER," + // 2: dataType
                "\"TITLE\" TEXT," + // 3: title
                "\"COVER_URL\" TEXT," + // 4: coverUrl
                "\"DL_PROGRESS\" INTEGER NOT NULL ," + // 5: dlProgress
                "\"STATUS\" INTEGER NOT NULL ," + // 6: status
                "\"CODE\" INTEGER NOT NULL ," + // 7: code
                "\"ERR_MSG\" TEXT," + // 8: errMsg
                "\"ADD_TIME\" INTEGER NOT NULL ," + // 9: addTime
                "\"TASK_TYPE\" INTEGER NOT NULL ," + // 10: taskType
                "\"IMAGE_POS\" INTEGER," + // 11: imagePos
                "\"DL_SAVE_LENGTH\" INTEGER NOT NULL ," + // 12: dlSaveLength
                "\"DL_TOTAL_LENGTH\" INTEGER NOT NULL ," + // 13: dlTotalLength
                "\"DL_URL\" TEXT," + // 14: dlUrl
                "\"DL_URLS\" TEXT," + // 15: dlUrls
                "\"EXTRA\" TEXT);"); // 16: extra
        // The unique index covers (IMAGE_POS, POST_ID, DATA_TYPE), so a second task with all three
        // values equal fails to insert. SQLite treats NULLs as distinct in a unique index, so rows
        // with any of the three null never collide. For example, two tasks with postId 7, dataType
        // 1 and imagePos null can both be stored.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DOWNLOAD_TASK_IMAGE_POS_DESC_POST_ID_DESC_DATA_TYPE_DESC" +
                " ON \"DOWNLOAD_TASK\"" +
                " (\"IMAGE_POS\" DESC,\"POST_ID\" DESC,\"DATA_TYPE\" DESC);");
        
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // Dropping the table also removes its unique index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_TASK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadTask entity) {
        // The statement is reused between entities, and its bindings persist until cleared.
        // Clearing first makes each parameter skipped below, for a null field, bind as SQL NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // Parameter indices are 1-based while property ordinals are 0-based, so each index is the
        // ordinal plus one; for example, imagePos (ordinal 11) binds at 12. A null id leaves _id
        // as NULL, which lets SQLite assign the next rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long postId = entity.getPostId();
        if (postId != null) {
            stmt.bindLong(2, postId);
        }
 
        Integer dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(3, dataType);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(5, coverUrl);
        }
        // Primitive fields back the NOT NULL columns and are always bound, so a default of 0 is
        // stored rather than NULL.
        stmt.bindLong(6, entity.getDlProgress());
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getCode());
 
        String errMsg = entity.getErrMsg();
        if (errMsg != null) {
            stmt.bindString(9, errMsg);
        }
        stmt.bindLong(10, entity.getAddTime());
        stmt.bindLong(11, entity.getTaskType());
 
        Integer imagePos = entity.getImagePos();
        if (imagePos != null) {
            stmt.bindLong(12, imagePos);
        }
        stmt.bindLong(13, entity.getDlSaveLength());
        stmt.bindLong(14, entity.getDlTotalLength());
 
        String dlUrl = entity.getDlUrl();
        if (dlUrl != null) {
            stmt.bindString(15, dlUrl);
        }
 
        // The whole list goes into one TEXT column through joinUrls. A null list stores NULL, and
        // readEntity turns NULL back into a null list, not an empty one.
        List<String> dlUrls = entity.getDlUrls();
        if (dlUrls != null) {
            stmt.bindString(16, listConverter.joinUrls(dlUrls));
        }
 
        // The extra object is stored as a JSON string from toJsonString; a null extra stores NULL.
        DownloadTask.Extra extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(17, extraConverter.toJsonString(extra));
        }
    }

    /**
     * This overload does the same binding for the platform SQLiteStatement type. The two overloads
     * must be kept identical so that both statement paths write the same row.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadTask entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long postId = entity.getPostId();
        if (postId != null) {
            stmt.bindLong(2, postId);
        }
 
        Integer dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(3, dataType);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(5, coverUrl);
        }
        stmt.bindLong(6, entity.getDlProgress());
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getCode());
 
        String errMsg = entity.getErrMsg();
        if (errMsg != null) {
            stmt.bindString(9, errMsg);
        }
        stmt.bindLong(10, entity.getAddTime());
        stmt.bindLong(11, entity.getTaskType());
 
        Integer imagePos = entity.getImagePos();
        if (imagePos != null) {
            stmt.bindLong(12, imagePos);
        }
        stmt.bindLong(13, entity.getDlSaveLength());
        stmt.bindLong(14, entity.getDlTotalLength());
 
        String dlUrl = entity.getDlUrl();
        if (dlUrl != null) {
            stmt.bindString(15, dlUrl);
        }
 
        List<String> dlUrls = entity.getDlUrls();
        if (dlUrls != null) {
            stmt.bindString(16, listConverter.joinUrls(dlUrls));
        }
 
        DownloadTask.Extra extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(17, extraConverter.toJsonString(extra));
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is the first column of each entity's slice of the row, so the key sits at offset
        // itself; SQL NULL becomes a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadTask readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and each column i is read at
        // offset + i. Nullable columns are checked with isNull first because the primitive getters
        // cannot represent NULL. The dlUrls and extra text is decoded by the same converters that
        // encoded it.
        DownloadTask entity = new DownloadTask( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // postId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // dataType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // coverUrl
            cursor.getInt(offset + 5), // dlProgress
            cursor.getInt(offset + 6), // status
            cursor.getInt(offset + 7), // code
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // errMsg
            cursor.getLong(offset + 9), // addTime
            cursor.getInt(offset + 10), // taskType
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // imagePos
            cursor.getLong(offset + 12), // dlSaveLength
            cursor.getLong(offset + 13), // dlTotalLength
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // dlUrl
            cursor.isNull(offset + 15) ? null : listConverter.splitUrls(cursor.getString(offset + 15)), // dlUrls
            cursor.isNull(offset + 16) ? null : extraConverter.parseExtra(cursor.getString(offset + 16)) // extra
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DownloadTask entity, long rowId) {
        // The base class calls this after an insert with SQLite's rowid. Because _id is declared
        // INTEGER PRIMARY KEY it is that rowid, so the entity's id now equals its stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DownloadTask entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base DAO that this entity supports updates and in-place
        // refresh.
        return true;
    }

    @Override
    protected final boolean hasKey(DownloadTask entity) {
        // A null id means the entity has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, DownloadTask entity, int offset) {
        // Overwrites fields of an existing object from the row, using the same offsets as the
        // constructor-based readEntity. Only the fields set below are refreshed; any other field
        // keeps the value it already holds on the object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCoverUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDlProgress(cursor.getInt(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setCode(cursor.getInt(offset + 7));
        entity.setErrMsg(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAddTime(cursor.getLong(offset + 9));
        entity.setImagePos(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setDlSaveLength(cursor.getLong(offset + 12));
        entity.setDlTotalLength(cursor.getLong(offset + 13));
        entity.setDlUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDlUrls(cursor.isNull(offset + 15) ? null : listConverter.splitUrls(cursor.getString(offset + 15)));
    }

}
