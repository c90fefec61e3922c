/*
 * Caches chat user profiles (nickname and avatar, keyed by uid) in a private SQLite database and
 * fills the cache from a web API when a lookup misses. Each method opens the database, creates the
 * table if it is absent, does one operation and closes it, so the methods need no setup and can be
 * called in any order. getLocalHXUserInfo reads a cached row and, on a miss, calls fetchUserData.
 * That method blocks on an HTTP request, then uses selectHXUserInfo to choose between
 * insertHXUserInfo and updateHXUserInfo when storing the reply.
 */
package com.albevex.app.easebridge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class HXEaseAccountDB {

    public final static String TABLE_NAME = "hxaccounts";
    public final static String DATABASE_NAME = "hxaccount.db";
    public final static String UID = "uid";
    public final static String NICKNAME = "nickname";
    public final static String AVATAR = "avatar";

    /**
     * The uid column is the primary key, so the table holds at most one row per user name.
     */
    public final static String CREATE_CONVERSATION_TABLE = "CREATE TABLE if not exists " + TABLE_NAME
            + " (" + UID + " text PRIMARY KEY, " + NICKNAME + " text,"+AVATAR+" text)";
    /**
     * The single placeholder is bound to the user name passed by selectHXUserInfo and
     * getLocalHXUserInfo.
     */
    public final static String SELECT_TABLE = "select " + "* from " + TABLE_NAME + " where " + UID + "=?";

    public static boolean insertHXUserInfo(Context context,String uid, String nickname, String avatar) {
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        try {
            // Run on every call because no method creates the table ahead of time; "if not exists"
            // makes repeats harmless.
            db.execSQL(CREATE_CONVERSATION_TABLE);
            ContentValues contentValues = new ContentValues();
            contentValues.put(UID, uid);
            contentValues.put(NICKNAME, nickname);
            contentValues.put(AVATAR, avatar);
            db.insert(TABLE_NAME, null, contentValues);
            db.close();
            return true;
        } catch (Exception e) {
            // Any failure while creating the table or inserting is reported as false after the
            // database is closed.
            e.printStackTrace();
            db.close();
            return false;
        }
    }

    public static boolean updateHXUserInfo(Context context, String uid, String nickname, String avatar) {
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        try {
            db.execSQL(CREATE_CONVERSATION_TABLE);
            ContentValues contentValues = new ContentValues();
            contentValues.put(UID,uid);
            contentValues.put(NICKNAME, nickname);
            contentValues.put(AVATAR, avatar);
            // Matches the row by uid and overwrites both nickname and avatar; the row count is
            // only logged, so true is returned even when no row matched.
            int i = db.update(TABLE_NAME, contentValues, UID + "=?", new String[]{uid});
            Log.d("update_id=", i + "");
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return false;
        }
    }

    /**
     * 仅更新头像
     */
    public static boolean updateHXUserAvatar(Context context, String uid,String avatar) {
        // Only the avatar is changed; the stored nickname keeps its value.
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        try {
            db.execSQL(CREATE_CONVERSATION_TABLE);
            ContentValues contentValues = new ContentValues();
            contentValues.put(UID,uid);
            contentValues.put(AVATAR, avatar);
            int i = db.update(TABLE_NAME, contentValues, UID + "=?", new String[]{uid});
            Log.d("update_id=", i + "");
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return false;
        }
    }

    /**
     * Returns true when a row exists for userName; used by fetchUserData to pick insert or update.
     */
    public static boolean selectHXUserInfo(Context context,String userName) {
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.execSQL(CREATE_CONVERSATION_TABLE);
        Cursor cursor = db.rawQuery(SELECT_TABLE, new String[]{userName});
        if ((cursor != null) && (cursor.getCount() != 0)) {
            cursor.close();
            db.close();
            return true;
        } else {
            cursor.close();
            db.close();
            return false;
        }
    }

    /**
     * Returns the cached profile, or null on a miss. The uid key allows at most one row, so the
     * loop builds the user at most once.
     */
    public static EaseUser getLocalHXUserInfo(Context context,String userName) {
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.execSQL(CREATE_CONVERSATION_TABLE);
        Cursor cursor = db.rawQuery(SELECT_TABLE, new String[]{userName});
        EaseUser user = null;
        if ((cursor != null) && (cursor.getCount() != 0)) {
            while (cursor.moveToNext()) {
                user = new EaseUser(userName);
                user.setNick(cursor.getString(cursor.getColumnIndex(NICKNAME)));
                user.setAvatar(cursor.getString(cursor.getColumnIndex(AVATAR)));
            }
        }
        cursor.close();
        db.close();
        if (user == null) {//如果在本地数据库没有找到当前的信息，就从服务器拉取数据
            // The fetch blocks until the reply is handled, yet user stays null, so the fetched
            // profile is only returned by a later call.
            fetchUserData(context, userName);
        }
        return user;
    }

    /**
     * Requests the user's profile and stores it locally only when userName, name and avatar are
     * all non-empty.
     */
    private static void fetchUserData(final Context context, final String userName) {
        RequestParams params = new RequestParams();
        SyncHttpClient client = new SyncHttpClient();
        // SyncHttpClient runs the request on the calling thread, so getLocalHXUserInfo blocks
        // until the response is handled. The "albevex" text is removed from userName to form the
        // id in the URL.
        client.get("https://api.example/users/" + userName.replace("albevex", "") + "/im_info", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.d("YC", "onSuccess");
                Log.d("YC", "onSuccess:" + new String(bytes));
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    // An answer without a data object throws JSONException, handled below.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // optString gives an empty string for a missing key, which the check below
                    // treats as "do not store".
                    String nickName = dataObject.optString("name");
                    String avatar = dataObject.optString("avatar");
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(avatar)) {
                        Log.d("YC", "loadProfile adding or inserting data");
                        Log.d("YC", "userName:" + userName);
                        Log.d("YC", "nickName:" + nickName);
                        Log.d("YC", "avatar:" + avatar);

                        // Acts as an upsert: insert when no row exists for userName, otherwise
                        // overwrite the existing row.
                        if (!selectHXUserInfo(context, userName)) {//环信数据库查询数据
                            Log.d("YC", "inserting data");
                            insertHXUserInfo(context, userName, nickName, avatar);
                        } else {
                            Log.d("YC", "updating data");
                            updateHXUserInfo(context, userName, nickName, avatar);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure nothing is stored, so the next getLocalHXUserInfo call for this user
            // fetches again.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }
}
