/*
 * Opens the app's albevex.db SQLite file and creates the account table the first time it is
 * opened. The synchronized getInstance gives every caller the same helper, built on the
 * application-wide context, so AccountDBTask's read and write handles come from one
 * SQLiteOpenHelper.
 */
package com.albevex.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.albevex.app.AlbevexContext;

class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "albevex.db";


    /**
     * All three columns are text with no key or unique constraint; AccountDBTask's lookup before
     * insert is what keeps one row per uid.
     */
    static final String CREATE_ACCOUNT_TABLE_SQL = "create table "
            + AccountTable.TABLE_NAME
            + "("+AccountTable.UID+" text,"+AccountTable.USER_PHONE+" text,"+AccountTable.PRIVATE_TOKEN+" text);";

    private static DatabaseHelper singleton = null;

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    private void deleteAllTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS " + AccountTable.TABLE_NAME );

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ACCOUNT_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For any stored version below 34, the account table is dropped and rebuilt empty, so
        // saved accounts are discarded.
        if(oldVersion<34){
            deleteAllTable(db);
            onCreate(db);
        }
    }

    /**
     * Created lazily once per process. It is synchronized so that concurrent first calls share a
     * single helper built on AlbevexContext.getInstance().
     */
    public synchronized static DatabaseHelper getInstance() {
        if (singleton == null) {
            singleton = new DatabaseHelper(AlbevexContext.getInstance());

        }
        return singleton;
    }
}
