/*
 * Stores and loads the logged-in account's uid, token and phone number in one SQLite table, using
 * handles from the shared DatabaseHelper. addOrUpdateAccount first looks for a row with the same
 * uid and then updates or inserts it. getAccount reads the first matching row back into an
 * AccountBean.
 */
package com.albevex.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevex.app.bean.AccountBean;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public class AccountDBTask {

    private AccountDBTask() {
    }

    /**
     * Writable handle from the process-wide helper, used for both the lookup and the write in
     * addOrUpdateAccount.
     */
    private static SQLiteDatabase getWsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getWritableDatabase();
    }

    private static SQLiteDatabase getRsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getReadableDatabase();
    }

    /**
     * Upserts by uid: a query for rows with the same uid decides the path. For example, uid 7 with
     * one stored row leads to an update of that row, and uid 7 with no row leads to an insert. The
     * table has no key on uid, so this check is what keeps uids from being duplicated.
     */
    public static void addOrUpdateAccount(AccountBean account) {
        ContentValues cv = new ContentValues();
        cv.put(AccountTable.UID, account.getUid());
        cv.put(AccountTable.PRIVATE_TOKEN, account.getAccess_token());
        cv.put(AccountTable.USER_PHONE, account.getPhoneNumber());

        Cursor c = getWsd().query(AccountTable.TABLE_NAME, null, "uid=?",
                new String[]{String.valueOf(account.getUid())}, null,
                null, null);
        if (c != null && c.getCount() > 0) {
            String[] args = {String.valueOf(account.getUid())};
            getWsd().update(AccountTable.TABLE_NAME, cv, "uid=?", args);
        } else {
            getWsd().insert(AccountTable.TABLE_NAME, AccountTable.UID, cv);
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Returns null when id is null or no row matches. The uid comes from the argument, and the
     * token and phone come from the first matching row only.
     */
    public static AccountBean getAccount(Integer id) {
        AccountBean account = null;
        if(id != null) {
            String sql = "select * from " + AccountTable.TABLE_NAME
                    + " where " + AccountTable.UID + " = " + id;
            Cursor c = getRsd().rawQuery(sql, null);
            if (c.moveToNext()) {
                account = new AccountBean();
                account.setUid(id);
                int colid = c.getColumnIndex(AccountTable.PRIVATE_TOKEN);
                account.setAccess_token(c.getString(colid));
                colid = c.getColumnIndex(AccountTable.USER_PHONE);
                account.setPhoneNumber(c.getString(colid));
            }
            c.close();
        }
        return account;
    }

}
