/*
 * Records per-conversation CSAT state in the conversations table of the shared database.
 */
package com.freshchat.consumer.sdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ConversationRepository {

    private final DatabaseHelper databaseHelper;

    public ConversationRepository(Context context) {
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Records that the user gave CSAT for the conversation.
     */
    public void updateCsat(String conversationId) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_ID, conversationId);
        values.put(DatabaseHelper.COLUMN_CSAT_GIVEN, 1);
        // CONFLICT_REPLACE makes a repeat call for the same id rewrite the row instead of failing
        // on the TEXT primary key, and the id is stored as given, as text.
        databaseHelper.getWritableDatabase().insertWithOnConflict(DatabaseHelper.TABLE_CONVERSATIONS,
                null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
