/*
 * Maps SQLSleepBean objects to rows of the SQLSLEEP_BEAN table and back. DaoMaster drives
 * createTable and dropTable. The bindValues overloads write an entity into an insert or update
 * statement, readEntity and readKey rebuild it from a cursor, and updateKeyAfterInsert copies the
 * new row id back. All of them depend on one fixed column order: id, date, totalSleep, deepSleep,
 * lightSleep, the same order as the ordinals in Properties.
 */
package com.example.greendaodemo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.brameza.synjonessportsbracelet.module.bean.SQLSleepBean;

// In the form greenDAO's generator gives; written by hand.
/** 
 * DAO for table "SQLSLEEP_BEAN".
*/
public class SQLSleepBeanDao extends AbstractDao<SQLSleepBean, Long> {

    public static final String TABLENAME = "SQLSLEEP_BEAN";

    /**
     * Properties of entity SQLSleepBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is both the column's position in createTable and its cursor offset;
         * statement bindings use ordinal plus one. For example, TotalSleep has ordinal 2, cursor
         * offset +2 and binding index 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, Long.class, "date", false, "DATE");
        public final static Property TotalSleep = new Property(2, float.class, "totalSleep", false, "TOTAL_SLEEP");
        public final static Property DeepSleep = new Property(3, float.class, "deepSleep", false, "DEEP_SLEEP");
        public final static Property LightSleep = new Property(4, float.class, "lightSleep", false, "LIGHT_SLEEP");
    }


    public SQLSleepBeanDao(DaoConfig config) {
        super(config);
    }
    
    public SQLSleepBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id and DATE may hold NULL; the three sleep figures are NOT NULL, which matches the
        // float values that are always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"SQLSLEEP_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATE\" INTEGER," + // 1: date
                "\"TOTAL_SLEEP\" REAL NOT NULL ," + // 2: totalSleep
                "\"DEEP_SLEEP\" REAL NOT NULL ," + // 3: deepSleep
                "\"LIGHT_SLEEP\" REAL NOT NULL );"); // 4: lightSleep
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SQLSLEEP_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SQLSleepBean entity) {
        // Clearing first matters because a null id or date is skipped rather than bound, and a
        // skipped index must read as NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When the id is left unbound on insert, SQLite assigns the AUTOINCREMENT key, and
            // updateKeyAfterInsert then stores it on the entity.
            stmt.bindLong(1, id);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date);
        }
        stmt.bindDouble(3, entity.getTotalSleep());
        stmt.bindDouble(4, entity.getDeepSleep());
        stmt.bindDouble(5, entity.getLightSleep());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SQLSleepBean entity) {
        // Uses the same binding order as the DatabaseStatement overload above; any change to one
        // has to be made to both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date);
        }
        stmt.bindDouble(3, entity.getTotalSleep());
        stmt.bindDouble(4, entity.getDeepSleep());
        stmt.bindDouble(5, entity.getLightSleep());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SQLSleepBean readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so the entity can sit anywhere in a
        // wider cursor row; the nullable columns are checked with isNull so that NULL becomes null
        // rather than 0.
        SQLSleepBean entity = new SQLSleepBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // date
            cursor.getFloat(offset + 2), // totalSleep
            cursor.getFloat(offset + 3), // deepSleep
            cursor.getFloat(offset + 4) // lightSleep
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SQLSleepBean entity, int offset) {
        // Refills an existing object in place, using the same column mapping as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTotalSleep(cursor.getFloat(offset + 2));
        entity.setDeepSleep(cursor.getFloat(offset + 3));
        entity.setLightSleep(cursor.getFloat(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SQLSleepBean entity, long rowId) {
        // rowId is the key SQLite gave the inserted row; writing it back lets later update or
        // delete calls find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SQLSleepBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SQLSleepBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
