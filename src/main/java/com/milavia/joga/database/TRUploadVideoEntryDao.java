/*
 * Maps TRUploadVideoEntry objects, which hold a video id, a width, a height and a path, to rows of
 * TRUPLOAD_VIDEO_ENTRY for greenDAO. Properties, createTable, both bindValues overloads and
 * readEntity share one five-slot column order, with bind positions one above the cursor offsets.
 * The row id is the key and grows through AUTOINCREMENT. VIDEO_ID is kept unique by a column
 * constraint rather than by a separate index.
 */
package com.milavia.joga.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.milavia.components.entry.TRUploadVideoEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "TRUPLOAD_VIDEO_ENTRY".
*/
public class TRUploadVideoEntryDao extends AbstractDao<TRUploadVideoEntry, Long> {

    public static final String TABLENAME = "TRUPLOAD_VIDEO_ENTRY";

    /**
     * Properties of entity TRUploadVideoEntry.
    */
    public static class Properties {
        /**
         * Only Id is the primary key; VideoId is a second, separately constrained identifier.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VideoId = new Property(1, Long.class, "videoId", false, "VIDEO_ID");
        /**
         * Width and height are primitive ints and map to NOT NULL columns, while the Long VideoId
         * and the String VideoPath may be NULL.
         */
        public final static Property VideoWidth = new Property(2, int.class, "videoWidth", false, "VIDEO_WIDTH");
        public final static Property VideoHeight = new Property(3, int.class, "videoHeight", false, "VIDEO_HEIGHT");
        public final static Property VideoPath = new Property(4, String.class, "videoPath", false, "VIDEO_PATH");
    }

    public TRUploadVideoEntryDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Only the table statement uses this prefix, since this table's uniqueness comes from a
        // column constraint with no separate index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRUPLOAD_VIDEO_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VIDEO_ID\" INTEGER UNIQUE ," + // 1: videoId
                "\"VIDEO_WIDTH\" INTEGER NOT NULL ," + // 2: videoWidth
                "\"VIDEO_HEIGHT\" INTEGER NOT NULL ," + // 3: videoHeight
                "\"VIDEO_PATH\" TEXT);"); // 4: videoPath
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRUPLOAD_VIDEO_ENTRY\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, TRUploadVideoEntry entity) {
        // Clears bindings left from the previous entity so that each skipped null field is stored
        // as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A null video id leaves slot 2 NULL, which the UNIQUE constraint does not count as a
        // duplicate.
        Long videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(2, videoId);
        }
        // Width and height cannot be null and are always bound.
        stmt.bindLong(3, entity.getVideoWidth());
        stmt.bindLong(4, entity.getVideoHeight());
 
        String videoPath = entity.getVideoPath();
        if (videoPath != null) {
            stmt.bindString(5, videoPath);
        }
    }

    /**
     * Same binding as the overload above, for a raw SQLiteStatement; the two must change together.
     */
    protected final void bindValues(SQLiteStatement stmt, TRUploadVideoEntry entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(2, videoId);
        }
        stmt.bindLong(3, entity.getVideoWidth());
        stmt.bindLong(4, entity.getVideoHeight());
 
        String videoPath = entity.getVideoPath();
        if (videoPath != null) {
            stmt.bindString(5, videoPath);
        }
    }

    /**
     * The key is read from the first column of this entity's slice of the row.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from five columns starting at offset; the nullable id, video id and path
     * are checked with isNull so that NULL becomes a Java null.
     */
    public TRUploadVideoEntry readEntity(Cursor cursor, int offset) {
        TRUploadVideoEntry entity = new TRUploadVideoEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // videoId
            cursor.getInt(offset + 2), // videoWidth
            cursor.getInt(offset + 3), // videoHeight
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // videoPath
        );
        return entity;
    }
    
    /**
     * Because of AUTOINCREMENT, the row id received here is larger than any id the table has held,
     * even after deletes.
     */
    protected final Long updateKeyAfterInsert(TRUploadVideoEntry entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key instead of throwing.
     */
    public Long getKey(TRUploadVideoEntry entity) {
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
    protected final boolean hasKey(TRUploadVideoEntry entity) {
        return entity.getId() != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, TRUploadVideoEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVideoId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setVideoWidth(cursor.getInt(offset + 2));
        entity.setVideoHeight(cursor.getInt(offset + 3));
        entity.setVideoPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

}
