/*
 * Maps TRMsgEntry objects to rows of the TRMSG_ENTRY table and back for greenDAO's AbstractDao.
 * The Properties slots, the column order in createTable, the bind positions in bindValues (slot
 * plus one) and the cursor offsets in readEntity all follow one ten-slot order. A column that is
 * added or moved must therefore change in all four places. The row id is the key: it is filled in
 * from SQLite after an insert, and an entity without one is treated as not yet stored.
 */
package com.milavia.joga.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.milavia.components.entry.TRMsgEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "TRMSG_ENTRY".
*/
public class TRMsgEntryDao extends AbstractDao<TRMsgEntry, Long> {

    /**
     * Table name for callers; the CREATE, DROP and index statements below spell it out as quoted
     * literals, so a rename must change those too.
     */
    public static final String TABLENAME = "TRMSG_ENTRY";

    /**
     * Properties of entity TRMsgEntry.
    */
    public static class Properties {
        /**
         * Each Property records its slot, Java type, field name, whether it is the primary key,
         * and column name; query builders use these to write WHERE and ORDER BY clauses.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive int properties map to NOT NULL columns, while the String and Long ones allow
         * NULL.
         */
        public final static Property MsgId = new Property(1, int.class, "msgId", false, "MSG_ID");
        public final static Property MsgUserId = new Property(2, int.class, "msgUserId", false, "MSG_USER_ID");
        public final static Property MsgType = new Property(3, String.class, "msgType", false, "MSG_TYPE");
        public final static Property MsgData = new Property(4, String.class, "msgData", false, "MSG_DATA");
        public final static Property MsgExtra = new Property(5, String.class, "msgExtra", false, "MSG_EXTRA");
        public final static Property MsgTime = new Property(6, int.class, "msgTime", false, "MSG_TIME");
        public final static Property MsgStatus = new Property(7, int.class, "msgStatus", false, "MSG_STATUS");
        public final static Property UserName = new Property(8, String.class, "userName", false, "USER_NAME");
        public final static Property UserAvatar = new Property(9, String.class, "userAvatar", false, "USER_AVATAR");
    }

    public TRMsgEntryDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The same prefix goes into both the table and the index statement, so with ifNotExists
        // true a repeat run skips both instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRMSG_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MSG_ID\" INTEGER NOT NULL ," + // 1: msgId
                "\"MSG_USER_ID\" INTEGER NOT NULL ," + // 2: msgUserId
                "\"MSG_TYPE\" TEXT," + // 3: msgType
                "\"MSG_DATA\" TEXT," + // 4: msgData
                "\"MSG_EXTRA\" TEXT," + // 5: msgExtra
                "\"MSG_TIME\" INTEGER NOT NULL ," + // 6: msgTime
                "\"MSG_STATUS\" INTEGER NOT NULL ," + // 7: msgStatus
                "\"USER_NAME\" TEXT," + // 8: userName
                "\"USER_AVATAR\" TEXT);"); // 9: userAvatar
        // The unique index rejects a second row with the same MSG_ID and MSG_TIME; two plain
        // inserts of msgId 7 at msgTime 1000 make the second fail, while msgId 7 at 1001 is
        // accepted.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TRMSG_ENTRY_MSG_ID_DESC_MSG_TIME_DESC ON \"TRMSG_ENTRY\"" +
                " (\"MSG_ID\" DESC,\"MSG_TIME\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRMSG_ENTRY\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, TRMsgEntry entity) {
        // The statement is reused across entities and null fields are skipped instead of bound;
        // clearing first makes a skipped slot NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so SQLite assigns the next row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // int getters cannot return null, so these slots are always bound, matching the NOT NULL
        // columns.
        stmt.bindLong(2, entity.getMsgId());
        stmt.bindLong(3, entity.getMsgUserId());
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(4, msgType);
        }
 
        String msgData = entity.getMsgData();
        if (msgData != null) {
            stmt.bindString(5, msgData);
        }
 
        String msgExtra = entity.getMsgExtra();
        if (msgExtra != null) {
            stmt.bindString(6, msgExtra);
        }
        stmt.bindLong(7, entity.getMsgTime());
        stmt.bindLong(8, entity.getMsgStatus());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(9, userName);
        }
 
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(10, userAvatar);
        }
    }

    /**
     * Same binding as the overload above, for a raw Android SQLiteStatement; the two must change
     * together.
     */
    protected final void bindValues(SQLiteStatement stmt, TRMsgEntry entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMsgId());
        stmt.bindLong(3, entity.getMsgUserId());
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(4, msgType);
        }
 
        String msgData = entity.getMsgData();
        if (msgData != null) {
            stmt.bindString(5, msgData);
        }
 
        String msgExtra = entity.getMsgExtra();
        if (msgExtra != null) {
            stmt.bindString(6, msgExtra);
        }
        stmt.bindLong(7, entity.getMsgTime());
        stmt.bindLong(8, entity.getMsgStatus());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(9, userName);
        }
 
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(10, userAvatar);
        }
    }

    /**
     * The key is the first column of this entity's slice of the row; offset lets the row hold
     * other columns before it.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * String columns are checked with isNull first so that NULL becomes a Java null; the int
     * columns are NOT NULL and are read directly.
     */
    public TRMsgEntry readEntity(Cursor cursor, int offset) {
        TRMsgEntry entity = new TRMsgEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // msgId
            cursor.getInt(offset + 2), // msgUserId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msgType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msgData
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // msgExtra
            cursor.getInt(offset + 6), // msgTime
            cursor.getInt(offset + 7), // msgStatus
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // userAvatar
        );
        return entity;
    }
    
    /**
     * Called after an insert with SQLite's row id; writing it into the entity lets later updates
     * and deletes find the row, and the first insert into an empty table gets id 1.
     */
    protected final Long updateKeyAfterInsert(TRMsgEntry entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key instead of throwing.
     */
    public Long getKey(TRMsgEntry entity) {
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
    protected final boolean hasKey(TRMsgEntry entity) {
        return entity.getId() != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, TRMsgEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgId(cursor.getInt(offset + 1));
        entity.setMsgUserId(cursor.getInt(offset + 2));
        entity.setMsgType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgData(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMsgExtra(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMsgTime(cursor.getInt(offset + 6));
        entity.setMsgStatus(cursor.getInt(offset + 7));
        entity.setUserName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserAvatar(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

}
