/*
 * Maps TRCollectLikeEntry objects to the TRCOLLECT_LIKE_ENTRY table for greenDAO's AbstractDao,
 * which calls the bind and read methods below during inserts, updates and queries. Each row pairs
 * a nullable postId and dataType with three NOT NULL values: like, collect and time. A unique
 * index on (POST_ID, DATA_TYPE) allows at most one row per pair. The Properties ordinals, CREATE
 * TABLE order, bind indices (ordinal plus one) and cursor offsets must stay aligned.
 */
package com.milavia.joga.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.milavia.components.entry.TRCollectLikeEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "TRCOLLECT_LIKE_ENTRY".
*/
public class TRCollectLikeEntryDao extends AbstractDao<TRCollectLikeEntry, Long> {
    public static final String TABLENAME = "TRCOLLECT_LIKE_ENTRY";

    /**
     * Properties of entity TRCollectLikeEntry.
    */
    public static class Properties {
        /**
         * Ordinals follow the column order. Boxed types mark the nullable columns, and primitive
         * types mark the NOT NULL ones.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PostId = new Property(1, Long.class, "postId", false, "POST_ID");
        public final static Property DataType = new Property(2, Integer.class, "dataType", false, "DATA_TYPE");
        public final static Property Like = new Property(3, int.class, "like", false, "LIKE");
        public final static Property Collect = new Property(4, int.class, "collect", false, "COLLECT");
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
    }


    public TRCollectLikeEntryDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The prefix applies to both the table and the index, so calling with true can be repeated
        // on an existing database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are double-quoted, which SQLite requires for LIKE because it is a keyword.
        db.execSQL("CREATE TABLE " + constraint + "\"TRCOLLECT_LIKE_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"POST_ID\" INTEGER," + // 1: postId
                "\"DATA_TYPE\" INTEGER," + // 2: dataType
                "\"LIKE\" INTEGER NOT NULL ," + // 3: like
                "\"COLLECT\" INTEGER NOT NULL ," + // 4: collect
                "\"TIME\" INTEGER NOT NULL );"); // 5: time
        // Inserting a duplicate (postId, dataType) pair fails. NULLs are distinct in SQLite unique
        // indexes, so rows with a null postId or dataType never collide with each other.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TRCOLLECT_LIKE_ENTRY_POST_ID_DESC_DATA_TYPE_DESC" +
                " ON \"TRCOLLECT_LIKE_ENTRY\"" +
                " (\"POST_ID\" DESC,\"DATA_TYPE\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRCOLLECT_LIKE_ENTRY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TRCollectLikeEntry entity) {
        // The statement is reused between entities, so clearing its bindings makes a skipped null
        // field store NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // Each bind index is the ordinal plus one; for example, time (ordinal 5) binds at 6. A
        // null id lets SQLite assign the rowid on insert.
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
        // like, collect and time are primitives for the NOT NULL columns and are always bound.
        stmt.bindLong(4, entity.getLike());
        stmt.bindLong(5, entity.getCollect());
        stmt.bindLong(6, entity.getTime());
    }

    /**
     * This overload repeats the DatabaseStatement binding for SQLiteStatement, and the two must
     * stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TRCollectLikeEntry entity) {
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
        stmt.bindLong(4, entity.getLike());
        stmt.bindLong(5, entity.getCollect());
        stmt.bindLong(6, entity.getTime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the row; SQL NULL becomes null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TRCollectLikeEntry readEntity(Cursor cursor, int offset) {
        // Column i is read at offset + i. Nullable columns go through isNull because the primitive
        // getters cannot represent NULL.
        TRCollectLikeEntry entity = new TRCollectLikeEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // postId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // dataType
            cursor.getInt(offset + 3), // like
            cursor.getInt(offset + 4), // collect
            cursor.getLong(offset + 5) // time
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TRCollectLikeEntry entity, long rowId) {
        // _id is INTEGER PRIMARY KEY and therefore the rowid, so storing rowId makes the object
        // match its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TRCollectLikeEntry entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final boolean hasKey(TRCollectLikeEntry entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, TRCollectLikeEntry entity, int offset) {
        // Refreshes all six fields of an existing object from the row, using the same offsets as
        // the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPostId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDataType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLike(cursor.getInt(offset + 3));
        entity.setCollect(cursor.getInt(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
    }

}
