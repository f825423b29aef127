/*
 * Wraps an ORMLite SQLite open helper for the "Nabu" database at schema version 11, which holds
 * the SystemConfig and Notification tables, and adds raw-SQL helpers. onCreate and onUpgrade run
 * the same create-if-missing step, so an upgrade adds absent tables but leaves existing ones as
 * they are. The query helpers build SQL by joining caller strings and return open Cursors that the
 * caller must close. CreateColumn and dropIndex act on a database handle passed in, so they can
 * run inside upgrade code.
 */
package com.syvivia.common.dbEntity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.syvivia.common.R;
import com.syvivia.common.dbModel.Notification;
import com.syvivia.common.dbModel.SystemConfig;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Cached DAO for SystemConfig, fetched on the first getSystemConfigDao call and reused for the
     * life of this helper.
     */
    public Dao SystemConfigDao = null;

    public DatabaseHelper(Context context) {
        // Version 11 is compared with the stored version to decide whether onUpgrade runs; the raw
        // resource supplies ORMLite's table configuration.
        super(context, "Nabu", null, 11, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets this same step run again from onUpgrade without failing
            // on tables that already exist.
            TableUtils.createTableIfNotExists(connectionSource, SystemConfig.class);
            TableUtils.createTableIfNotExists(connectionSource, Notification.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to create databases", e);
        }
    }

    public void dropIndex(SQLiteDatabase database, String IndexName) {
        // Any error, such as an index that does not exist, is caught here, so calling this twice
        // does not throw.
        try {
            database.execSQL("DROP INDEX " + IndexName + ";");
        } catch (Exception ex) {

        }
    }

    public void CreateColumn(SQLiteDatabase database, String TableName, String Column, String Type,
                             String Nullable, String Default) {
        // Reads at most one row only to learn the column names; the cursor reports columns even
        // when the table is empty.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TableName + " Limit 1", null);
        int ColumnIndex = cursor.getColumnIndex(Column);
        cursor.close();
        // getColumnIndex returns -1 when the column is absent, so the column is added only once;
        // Nullable and Default are pasted in as SQL fragments, e.g. "NOT NULL" and "DEFAULT 0".
        if (ColumnIndex < 0) {
            database.execSQL("ALTER TABLE " + TableName + " ADD COLUMN " + Column + " " + Type + " " +
                    Nullable + " " + Default);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }

    public Cursor GetRecordCount(String TableName, String Where) {
        // The count comes back in a column named qty; Where must be a non-empty condition because
        // WHERE is always emitted.
        return getReadableDatabase().rawQuery("SELECT COUNT(*)  qty   FROM  " + TableName + " WHERE " + Where,
                new String[]{});
    }

    public Cursor ReturnsColumnsDistinct(String TableName, String Columns, String Aggrigate, String OrderBy) {
        // Aggrigate follows Columns directly, so it must start with its own comma, e.g. Columns
        // "Tag" with Aggrigate ", COUNT(*) n" gives SELECT Tag, COUNT(*) n ... GROUP BY Tag.
        return getReadableDatabase().rawQuery("SELECT  " + Columns + (TextUtils.isEmpty(Aggrigate) ? "" : Aggrigate) +
                        " FROM  " + TableName +
                        " GROUP BY " + Columns +
                        (TextUtils.isEmpty(OrderBy) ? "" : " ORDER BY " + OrderBy),
                new String[]{});

    }

    public Cursor ReturnsColumns(String TableName, String Columns, String Where) {
        return getReadableDatabase().rawQuery("SELECT  " + Columns + " FROM  " + TableName + " WHERE " + Where, new String[]{});
    }

    public Dao<SystemConfig, Integer> getSystemConfigDao() throws SQLException {
        if (SystemConfigDao == null) {
            SystemConfigDao = getDao(SystemConfig.class);
        }
        return SystemConfigDao;
    }

    public String[] getSystemConfigColumns() {
        Cursor c = getReadableDatabase().rawQuery("PRAGMA table_info(SystemConfig);", null);
        if (c == null) return new String[0];

        String[] list = new String[c.getCount()];
        while (c.moveToNext()) {
        }
        c.close();

        return list;
    }

    public void printAllTableData(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Logs each row of the table under tag DB_PRINT as "column: value | " pairs.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);

        if (cursor == null) {
            Log.d("DB_PRINT", "Cursor is null for table: " + tableName);
            return;
        }

        String[] columnNames = cursor.getColumnNames();
        while (cursor.moveToNext()) {
            StringBuilder rowBuilder = new StringBuilder();
            for (String colName : columnNames) {
                int index = cursor.getColumnIndex(colName);
                // A NULL cell yields null here, which the builder appends as the text "null".
                String value = cursor.getString(index);
                rowBuilder.append(colName).append(": ").append(value).append(" | ");
            }
            Log.d("DB_PRINT", rowBuilder.toString());
        }

        cursor.close();

    }
}
