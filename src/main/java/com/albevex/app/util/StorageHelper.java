/*
 * Persists login tokens, a default user id, per-chat unread counters, a cached chat id set, two
 * search history sets and a first-start version marker, all in one private SharedPreferences file
 * named by USERINFO. Every method opens that file from the given Context and writes through
 * commit(), which saves synchronously before returning. Tokens are keyed by the login string and
 * unread counters by the bare chat id as text, so all of these entries share one key namespace
 * with the constant keys declared here.
 */
package com.albevex.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class StorageHelper {
    public static final String DEFAULTUSER = "defaultUid";
    public static final String USERINFO = "userInfo";
    public static final String CHAT_ID_LIST = "chat_id_list";
    public static final String SEARCH_PROJECT_LIST = "search_project_list";
    public static final String SEARCH_PEOPLE_LIST = "search_people_list";
    public static final String FIRST_START = "first_start";


    /**
     * Stores the token under the login string itself as the key, so the one file holds a separate
     * token for each login.
     */
    public static void saveToken(Context context, String login, String token) {
        SharedPreferences sp = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        sp.edit().putString(login, token).commit();
    }

    /**
     * Returns an empty string rather than null when no token was saved for this login.
     */
    public static String getToken(Context context, String login) {
        SharedPreferences sp = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        return sp.getString(login, "");
    }

    /**
     * Yields 0 when no default has been set; this value is kept as an int, unlike the string-keyed
     * tokens.
     */
    public static Integer getDefaultLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        return sp.getInt(DEFAULTUSER, 0);
    }

    public static void setDefaultLogin(Context context, Integer login) {
        SharedPreferences sp = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        sp.edit().putInt(DEFAULTUSER, login).commit();
    }

    /**
     * Read-modify-write on the key equal to the chat id text: chat 42 with a stored 3 becomes 4
     * under key "42", and a missing entry starts from 0 and becomes 1.
     */
    public static void addUnreadMsg(Context context, int chatId) {
        SharedPreferences sp = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        int count = sp.getInt(String.valueOf(chatId), 0);
        count++;
        sp.edit().putInt(String.valueOf(chatId), count).commit();
    }

    public static void resetUnreadMsg(Context context, int chatId) {
        SharedPreferences sp = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        sp.edit().putInt(String.valueOf(chatId), 0).commit();
    }

    public static int getUnreadMsg(Context context, int chatId) {
        SharedPreferences sp = context.getSharedPreferences(USERINFO,
                Context.MODE_PRIVATE);
        return sp.getInt(String.valueOf(chatId), 0);
    }

    /**
     * 保存聊天列表id
     * @param context
     * @param ids
     */
    public static void saveChatListId(Context context,Set<String> ids){
        SharedPreferences sp = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        sp.edit().putStringSet(CHAT_ID_LIST,ids).commit();
    }

    /**
     * Returns null, not an empty set, when no chat list has been saved; the two search getters
     * below behave the same way.
     */
    public static Set<String> getChatListId(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        return sp.getStringSet(CHAT_ID_LIST, null);
    }

    public static Set<String> getSearchProjectList(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        return sp.getStringSet(SEARCH_PROJECT_LIST, null);
    }

    public static void setSearchProjectList(Context context, Set<String> list) {
        SharedPreferences sp = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        // Clears the key in one commit and writes the new set in a second commit, so each call
        // makes two synchronous writes.
        sp.edit().remove(SEARCH_PROJECT_LIST).commit();
        sp.edit().putStringSet(SEARCH_PROJECT_LIST, list).commit();
    }

    public static Set<String> getSearchPeopleList(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        return sp.getStringSet(SEARCH_PEOPLE_LIST, null);
    }

    public static void setSearchPeopleList(Context context, Set<String> list) {
        SharedPreferences sp = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        sp.edit().remove(SEARCH_PEOPLE_LIST).commit();
        sp.edit().putStringSet(SEARCH_PEOPLE_LIST, list).commit();
    }

    /**
     * Holds whatever version string the caller passes; getFirstStart returns "" until this has run
     * once.
     */
    public static void setFirstStart(Context context, String version) {
        SharedPreferences sp = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        sp.edit().putString(FIRST_START, version).commit();
    }

    public static String getFirstStart(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        return sp.getString(FIRST_START,"");
    }
}
