/*
 * Owns the SQLite file freshchat.db at schema version 1 and hands out one helper, built on the
 * application context, through getInstance; the repositories and the user reset all reach the
 * database through it.
 */
package com.freshchat.consumer.sdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's local store: the channels that the channel server lists, and the conversations whose
 * CSAT was given.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_CHANNELS = "channels";
    public static final String TABLE_CONVERSATIONS = "conversations";
    static final String COLUMN_ID = "id";
    static final String COLUMN_NAME = "name";
    static final String COLUMN_UNREAD_COUNT = "unread_count";
    static final String COLUMN_CSAT_GIVEN = "csat_given";

    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "freshchat.db", null, 1);
        this.context = context;
    }

    /**
     * One helper for the application, made with its context.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A helper held for a different application context is replaced, and since only the
        // application context is stored, passing an activity never keeps that activity alive.
        if (instance == null || instance.context != applicationContext) {
            instance = new DatabaseHelper(applicationContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Channel ids are INTEGER PRIMARY KEY, so they double as row ids, while conversation ids
        // are TEXT keys; unread_count and csat_given become 0 when an insert leaves them out.
        db.execSQL("CREATE TABLE " + TABLE_CHANNELS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_NAME + " TEXT, " + COLUMN_UNREAD_COUNT + " INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_CONVERSATIONS + " (" + COLUMN_ID + " TEXT PRIMARY KEY, "
                + COLUMN_CSAT_GIVEN + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
