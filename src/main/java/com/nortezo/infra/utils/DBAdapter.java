/*
 * Wraps one table of an Android SQLite database as name/value rows, each with an autoincrement Id,
 * a text name and a blob value. The constructor creates an inner SQLiteOpenHelper and opens a
 * writable database at once, and the helper creates the table from CREATE_TABLE_TEMPLATE when the
 * database file is first made. Calls that work by name go through getRowIdByKeyName, which turns
 * the name into an Id for updateRowById or deleteRowById. A name with no row yields -1, so those
 * calls change nothing and return false.
 */
package com.nortezo.infra.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

    /**
     * Column names used by the queries and by CREATE_TABLE_TEMPLATE; they must stay equal to the
     * names in that template.
     */
    public static final String KEY_ROWID = "Id";
    public static final String KEY_PARAM_NAME = "name";
    public static final String KEY_PARAM_VALUE = "value";
    private static final String TAG = "DBAdapter";
    public static final String CREATE_TABLE_TEMPLATE =
            "create table #TABLENAME# (Id INTEGER primary key autoincrement, name TEXT not null, value BLOB);";
    private static final int DATABASE_VERSION = 1;
    private final Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private String tableName;

    /**
     * @return the table name
     */
    public String getTableName() {
        return tableName;
    }

    public DBAdapter(Context ctx, String databaseName, String tableName) {
        this.context = ctx;
        // tableName is set before the helper opens the database, because onCreate in the inner
        // helper reads this field when it first creates the table.
        this.tableName = tableName;
        this.dbHelper = new DatabaseHelper(context, databaseName);

        this.db = this.dbHelper.getWritableDatabase();


    }

    //---opens the database---
    public boolean open() throws SQLException {
        // Gets a writable database from the helper again only when the current one is closed, such
        // as after close().
        if (!db.isOpen())
            db = dbHelper.getWritableDatabase();
        return db.isOpen();
    }

    //---closes the database---
    public void close() {
        dbHelper.close();
    }

    //---insert a row into the database---
    public long insertRow(String param_name, byte[] param_value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PARAM_NAME, param_name);
        initialValues.put(KEY_PARAM_VALUE, param_value);

        // Returns the new row's Id, or -1 when SQLite fails to insert. A repeated name is not
        // rejected, since the table has no unique constraint on name.
        return db.insert(getTableName(), null, initialValues);
    }


    //---retrieves all the rows---
    public Cursor getAllRows() {
        // The caller owns the returned cursor and must close it.
        return db.query(getTableName(), new String[]{KEY_ROWID, KEY_PARAM_NAME,
                        KEY_PARAM_VALUE}, null, null, null, null,
                null);
    }

    //---retrieves a particular row---
    public Cursor getRowById(long rowId) throws SQLException {
        Cursor mCursor = db.query(true, getTableName(), new String[]{
                        KEY_ROWID, KEY_PARAM_NAME, KEY_PARAM_VALUE}, KEY_ROWID +
                        "=" + rowId, null, null, null, null,
                null);
        // Moves to the first row so the caller can read columns at once. With no match the cursor
        // stays empty and moveToFirst returns false.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }


    //---updates a row---
    public boolean updateRowById(int rowId, String param_name, byte[] param_value) {
        ContentValues args = new ContentValues();
        args.put(KEY_PARAM_NAME, param_name);
        args.put(KEY_PARAM_VALUE, param_value);
        // update returns the number of rows changed, so false means no row has this Id.
        return db.update(getTableName(), args, KEY_ROWID + "=" +
                rowId, null) > 0;
    }

    //---updates a row---
    public boolean updateRowByKeyName(String param_name, byte[] param_value) {
        int id = getRowIdByKeyName(param_name);
        return updateRowById(id, param_name, param_value);
    }

    //---deletes a row by key name
    public boolean deleteRowByKeyName(String param_name) {
        int id = getRowIdByKeyName(param_name);
        return deleteRowById(id);
    }

    //---deletes a row---
    public boolean deleteRowById(long rowId) {
        return db.delete(getTableName(), KEY_ROWID +
                "=" + rowId, null) > 0;
    }

    //---get row id by keyName value
    public int getRowIdByKeyName(String param_name) {
        int retId = -1;
        try {

            Cursor c = db.rawQuery("SELECT * FROM " + getTableName() + " WHERE (" +
                            KEY_PARAM_NAME + " = ?);",
                    new String[]{param_name});

            c.moveToFirst();
            int idColumnIndex = c.getColumnIndex(DBAdapter.KEY_ROWID);
            // When several rows share the name, only the row the cursor lists first is used. With
            // no row, retId stays -1.
            if (idColumnIndex != -1 && c.getCount() > 0)
                retId = c.getInt(idColumnIndex);

            c.close();

        } catch (Exception e) {
            // Any failure, such as a missing table, is logged and gives -1.
            MyLog.printException(this, e, "getRowIdByKeyName");

        }
        return retId;
    }

    //---get value by param name
    public byte[] getParamValueByParamName(String param_name) {
        byte[] retValue = null;
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + getTableName() + " WHERE (" +
                            KEY_PARAM_NAME + " = ?);",
                    new String[]{param_name});

            c.moveToFirst();

            final int colIndex = c.getColumnIndex(DBAdapter.KEY_PARAM_VALUE);

            // Stays null when no row has this name or the query fails.
            if (colIndex != -1 && c.getCount() > 0)
                retValue = c.getBlob(colIndex);


            c.close();
        } catch (Exception e) {
            MyLog.printException(this, e, "getParamValueByParamName");
        }
        return retValue;
    }

    protected class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context localContext, String dbName) {
            super(localContext, dbName, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_TEMPLATE.replaceAll(
                    "#TABLENAME#",
                    tableName));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion +
                    " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS lang");
            onCreate(db);

        }

    }

}
