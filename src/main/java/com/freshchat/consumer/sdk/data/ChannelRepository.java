/*
 * Reads and writes channel rows, keyed by integer id, in the shared database; saveChannels upserts
 * a list in one transaction, and markAsRead only zeroes the unread count of a row that already
 * exists.
 */
package com.freshchat.consumer.sdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.freshchat.consumer.sdk.beans.Channel;

import java.util.List;

import static com.freshchat.consumer.sdk.data.DatabaseHelper.COLUMN_ID;
import static com.freshchat.consumer.sdk.data.DatabaseHelper.COLUMN_NAME;
import static com.freshchat.consumer.sdk.data.DatabaseHelper.COLUMN_UNREAD_COUNT;
import static com.freshchat.consumer.sdk.data.DatabaseHelper.TABLE_CHANNELS;

public class ChannelRepository {

    private final DatabaseHelper databaseHelper;

    public ChannelRepository(Context context) {
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * @return the stored channel, or null when none has that id
     */
    public Channel getChannelById(long channelId) {
        // Only name and unread_count are selected, so they are cursor columns 0 and 1, and the id
        // comes from the argument; the cursor is closed on every path, the early null return
        // included.
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_CHANNELS,
                new String[]{COLUMN_NAME, COLUMN_UNREAD_COUNT}, COLUMN_ID + " = ?",
                new String[]{Long.toString(channelId)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new Channel(channelId, cursor.getString(0), cursor.getInt(1));
        }
    }

    /**
     * Stores the channels, each replacing the stored row with its id.
     */
    public void saveChannels(List<Channel> channels) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back,
        // so the list is stored whole or not at all.
        db.beginTransaction();
        try {
            for (Channel channel : channels) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_ID, channel.getId());
                values.put(COLUMN_NAME, channel.getName());
                values.put(COLUMN_UNREAD_COUNT, channel.getUnreadCount());
                // A stored row with the same id is replaced: saving id 7 with unread 3 over a row
                // with id 7 and unread 0 leaves 3.
                db.insertWithOnConflict(TABLE_CHANNELS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void markAsRead(long channelId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_UNREAD_COUNT, 0);
        // With no row for the id, nothing changes and no row is created.
        databaseHelper.getWritableDatabase().update(TABLE_CHANNELS, values, COLUMN_ID + " = ?",
                new String[]{Long.toString(channelId)});
    }
}
