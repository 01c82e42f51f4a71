package com.nortezo.infra.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.nortezo.infra.application.AppGenManager;

import java.util.Hashtable;

public class DataStoredGenManager {

    /**
     * This manager's cache of the data saved in its database.
     */
    protected Hashtable<String, byte[]> dbCach;
    private DBAdapter dbAdapter = null;
    private String dbName;
    private String tableName;
    protected AppGenManager appManager;
    protected Context mContext;

    public DataStoredGenManager(AppGenManager app) {
        MyLog.printLog(this, "constructor()");

        appManager = app;
        dbCach = new Hashtable<String, byte[]>();
    }


    /**
     * Reset the local cached data stored in big Hashtable
     */
    public void resetHeapData() {
        dbCach.clear();
        this.mContext = null;
        System.gc();
    }

    /**
     * Initialize the local Hashtable with all DB params values
     */
    protected boolean initDb(Context ctx, String dbName, String tableName) {
        // Loading happens once until resetHeapData clears mContext; later calls return true
        // without reading the table.
        if (mContext == null) {
            this.dbName = dbName;
            this.tableName = tableName;
            this.mContext = ctx;

            if (!openDB())
                return false;

            Cursor c = dbAdapter.getAllRows();

            if (c != null) {
                c.moveToFirst();
                dbCach.clear();

                for (int i = 0; i < c.getCount(); i++) {
                    final String key =
                            c.getString(c.getColumnIndex(DBAdapter.KEY_PARAM_NAME));
                    final byte[] val =
                            c.getBlob(c.getColumnIndex(DBAdapter.KEY_PARAM_VALUE));

                    // If several rows share a name, the last one read wins.
                    dbCach.put(key, val);

                    c.moveToNext();
                }
                c.close();
            }
        }

        return true;

    }

    /**
     * Get the current context of the DB
     *
     * @return curent context
     */
    public Context getContext() {
        return mContext;
    }


    /**
     * Opens the database, creating the adapter if needed.
     *
     * @return true if successfull
     */
    private boolean openDB() {
        boolean ret = true;

        try {
            if (dbAdapter == null)
                dbAdapter = new DBAdapter(mContext, dbName, tableName);
            ret = dbAdapter.open();
        } catch (SQLException e) {
            ret = false;
            MyLog.printException(this, e, "problem at open()");
        }

        return ret;
    }

    public boolean containsKey(final String key) {
        return dbCach.containsKey(key);
    }

    /**
     * return String Value of specific Key
     *
     * @param key Gets String Value of specific Key
     * @return String Value of specific Key
     */
    public String getStringValue(final String key) {
        byte[] data = dbCach.get(key);
        String retValue = "";

        if (data != null && data.length > 0) {
            // A missing key and an empty array both give null. Bytes are decoded with the platform
            // default charset, matching update(String).
            retValue = new String(data);
        } else {
            retValue = null;

        }
        return retValue;
    }


    public byte[] getByteArrayValue(final String key) {
        byte[] data = dbCach.get(key);

        return data;
    }


    /**
     * Inserts a new row into the DB.
     */
    private boolean put(final String keyIn, byte[] valueIn) {
        boolean ret = true;

        if ((openDB()) && (keyIn != null)) {
            dbAdapter.insertRow(keyIn, valueIn);
        } else
            ret = false;

        return ret;
    }

    public boolean update(final String keyIn, String valueIn) {
        if (keyIn != null && valueIn != null)
            return update(keyIn, valueIn.getBytes());

        return false;
    }

    public boolean update(final String keyIn, byte[] valueIn) {
        // As with a null String, a null value stores nothing: the map cannot hold it.
        if (valueIn == null)
            return false;

        boolean isUpdateDB = false;
        if (openDB()) {
            // Updates the row when the map has the key, and inserts one when no row was updated,
            // such as after an earlier insert failed.
            if (containsKey(keyIn))
                isUpdateDB = dbAdapter.updateRowByKeyName(keyIn, valueIn);
            if (!isUpdateDB)
                isUpdateDB = put(keyIn, valueIn);
        }

        // The map is updated even when the database write fails; the return value reports only the
        // database result.
        if (dbCach.containsKey(keyIn))
            dbCach.remove(keyIn);

        dbCach.put(keyIn, valueIn);

        return isUpdateDB;

    }

    // remove key
    public boolean delete(final String keyIn) {
        if (dbCach.containsKey(keyIn))
            dbCach.remove(keyIn);

        // The map entry is dropped before the database call, even if the database cannot be
        // opened.
        return (openDB() && dbAdapter.deleteRowByKeyName(keyIn));
    }

    /**
     * Frees the memory allocated by the manager: closes the DB and clears the
     * cache.
     */
    public void onDispose() {
        if (dbAdapter != null)
            dbAdapter.close();

        dbCach.clear();
    }
}
