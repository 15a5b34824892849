/*
 * Callable that runs a prepared Room query and returns the first column of the first row as a
 * Double. It returns 0.0 on an empty cursor, then closes the cursor and releases the query.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class SumDurationQuery implements Callable {
    public final ImpressionDatabase database;
    public final RoomSQLiteQuery query;

    public SumDurationQuery(ImpressionDatabase impressionDatabase, RoomSQLiteQuery roomSQLiteQuery) {
        this.database = impressionDatabase;
        this.query = roomSQLiteQuery;
    }

    @Override
    @NonNull
    public final Object call() {
        Cursor cursor = DBUtil.query(database.roomDatabase, query, false, null);
        try {
            // moveToFirst is false when there are no rows, which selects the 0.0 fallback instead
            // of reading a missing row.
            return Double.valueOf(cursor.moveToFirst() ? cursor.getDouble(0) : 0.0d);
        } finally {
            cursor.close();
            // Release runs in finally, so the query is returned even if reading the cursor throws.
            query.release();
        }
    }
}
