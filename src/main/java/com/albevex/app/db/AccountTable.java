/*
 * Table and column names shared by DatabaseHelper's create statement and AccountDBTask's queries.
 */
package com.albevex.app.db;

public class AccountTable {
    public final static String TABLE_NAME ="account_table";
    public final static String UID ="uid";
    public final static String USER_PHONE ="phone_number";
    public final static String PRIVATE_TOKEN ="private_token";
}
