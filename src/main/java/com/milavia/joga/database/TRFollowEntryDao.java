/*
 * Maps TRFollowEntry objects to the TRFOLLOW_ENTRY table, which holds an integer id and two
 * nullable TEXT columns, followedMe and meFollowed, with no index besides the primary key.
 * greenDAO's AbstractDao calls bindValues to write a row, readKey and readEntity to read one, and
 * updateKeyAfterInsert to put the assigned id back on the object. Ordinals, column order, bind
 * indices (ordinal plus one) and cursor offsets must stay aligned.
 */
package com.milavia.joga.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.milavia.components.entry.TRFollowEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "TRFOLLOW_ENTRY".
*/
public class TRFollowEntryDao extends AbstractDao<TRFollowEntry, Long> {

    public static final String TABLENAME = "TRFOLLOW_ENTRY";

    /**
     * Properties of entity TRFollowEntry.
    */
    public static class Properties {
        /**
         * The ordinal is the column position and the cursor offset; both String columns are
         * nullable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FollowedMe = new Property(1, String.class, "followedMe", false, "FOLLOWED_ME");
        public final static Property MeFollowed = new Property(2, String.class, "meFollowed", false, "ME_FOLLOWED");
    }


    public TRFollowEntryDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, creation can be repeated on an existing database; with false,
        // SQLite raises an error if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRFOLLOW_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FOLLOWED_ME\" TEXT," + // 1: followedMe
                "\"ME_FOLLOWED\" TEXT);"); // 2: meFollowed
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRFOLLOW_ENTRY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TRFollowEntry entity) {
        // The statement is reused, so bindings are cleared first; any value skipped below then
        // stores NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves _id unbound, so SQLite assigns a new rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A null string is not bound and is stored as NULL; readEntity maps it back to null.
        String followedMe = entity.getFollowedMe();
        if (followedMe != null) {
            stmt.bindString(2, followedMe);
        }
 
        String meFollowed = entity.getMeFollowed();
        if (meFollowed != null) {
            stmt.bindString(3, meFollowed);
        }
    }

    /**
     * This overload repeats the binding above for the platform SQLiteStatement, and the two must
     * stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TRFollowEntry entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String followedMe = entity.getFollowedMe();
        if (followedMe != null) {
            stmt.bindString(2, followedMe);
        }
 
        String meFollowed = entity.getMeFollowed();
        if (meFollowed != null) {
            stmt.bindString(3, meFollowed);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is the first column of this entity's slice, so the key is read at offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TRFollowEntry readEntity(Cursor cursor, int offset) {
        // Column i is read at offset + i, and each NULL is mapped to null.
        TRFollowEntry entity = new TRFollowEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // followedMe
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // meFollowed
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TRFollowEntry entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so the rowid given here is the stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TRFollowEntry entity) {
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
        return true;
    }

    @Override
    protected final boolean hasKey(TRFollowEntry entity) {
        // A null id means the entity has not been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, TRFollowEntry entity, int offset) {
        // Refreshes all three fields of an existing object in place from the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFollowedMe(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMeFollowed(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

}
