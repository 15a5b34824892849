/*
 * Callable that runs a prepared Room query and reads the first column of the first row as a Long.
 * It returns 0 when the result has no rows, and frees the cursor and query whichever way the read
 * ends.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class CountBannedQuery implements Callable {
    public final ImpressionDatabase database;
    public final RoomSQLiteQuery query;

    public CountBannedQuery(ImpressionDatabase impressionDatabase, RoomSQLiteQuery roomSQLiteQuery) {
        this.database = impressionDatabase;
        this.query = roomSQLiteQuery;
    }

    @Override
    @NonNull
    public final Object call() {
        Cursor cursor = DBUtil.query(database.roomDatabase, query, false, null);
        try {
            // The value is read with getLong, so a count above the int range still comes back
            // intact.
            return Long.valueOf(cursor.moveToFirst() ? cursor.getLong(0) : 0L);
        } finally {
            cursor.close();
            // Release happens in finally, so an exception from getLong still frees the query.
            query.release();
        }
    }
}
