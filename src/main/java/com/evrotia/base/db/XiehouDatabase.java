/*
 * Wraps one SQLiteOpenHelper in a process-wide singleton, and callers take readable or writable
 * SQLiteDatabase handles from it. On first open the helper builds the tables and then the indexes
 * from the XiehouContent SQL. A version change rebuilds both in the same order. close() releases
 * the helper and clears the singleton, so the next getInstance call builds a fresh helper.
 */
package com.evrotia.base.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class XiehouDatabase {

    private static final String TAG = XiehouDatabase.class.getSimpleName();

    private static final String DATABASE_NAME = "xiehou.db";

    /**
     * Android compares this number with the version stored in the file on open, and a higher value
     * here makes it call onUpgrade.
     */
    public static final int DATABASE_VERSION = 2;

    private Context mContext = null;

    private DatabaseHelper mOpenHelper = null;

    private static XiehouDatabase instance = null;

    private XiehouDatabase(Context context) {
        mContext = context;
        mOpenHelper = new DatabaseHelper(mContext);
    }

    /**
     * The Context given on the first call is kept. Contexts passed on later calls are ignored
     * until close() clears the instance.
     */
    public static synchronized XiehouDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new XiehouDatabase(context);
        }
        return instance;
    }

    public SQLiteOpenHelper getSQLiteOpenHelper() {
        return mOpenHelper;
    }

    /**
     * Both calls go through the same helper, which opens and caches the connection lazily and may
     * create or upgrade the database on that first call.
     */
    public SQLiteDatabase getDb(boolean writeable) {
        return writeable ? mOpenHelper.getWritableDatabase() : mOpenHelper.getReadableDatabase();
    }

    /**
     * After this call, a reference to this object still points at the closed helper. A new handle
     * must come from getInstance.
     */
    public void close() {
        if (instance != null) {
            mOpenHelper.close();
            instance = null;
        }
    }

    private static void createAllTables(SQLiteDatabase db) {
        db.execSQL(XiehouContent.FaceTable.getCreateSQL());
    }

    private static void dropAllTables(SQLiteDatabase db) {
        db.execSQL(XiehouContent.FaceTable.getDropSQL());
    }

    /**
     * The drop is wrapped so that an SQLException from it, such as when t_face does not exist, is
     * only logged and the table is still created.
     */
    private static void resetAllTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            dropAllTables(db);
        } catch (SQLException e) {
            Log.e(TAG, "resetAllTables ERROR!");
        }
        // This call sits outside the try, so a failure to create the table propagates out of
        // onUpgrade.
        createAllTables(db);
    }

    private static void createAllIndexes(SQLiteDatabase db) {
        db.execSQL(XiehouContent.FaceTable.getCreateIndexSQL());
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * The tables must exist before createAllIndexes runs, because the index statement
         * references t_face.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "Create Database.");
            createAllTables(db);
            createAllIndexes(db);
        }

        /**
         * Every version change drops t_face and builds it again as for a new database; no rows are
         * carried over by this code.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "Upgrade Database.");
            resetAllTables(db, oldVersion, newVersion);
            // Dropping the table in SQLite also drops its index, so the index is built again after
            // the table is recreated.
            createAllIndexes(db);
        }

        @Override
        public synchronized void close() {
            Log.d(TAG, "Close Database.");
            super.close();
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            Log.d(TAG, "Open Database.");
            super.onOpen(db);
        }

    }

}
