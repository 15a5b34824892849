/*
 * Callable that runs a prepared Room query on the impression database and returns the first column
 * of the first row as a Double. It falls back to 0.0 when no row comes back, then closes the
 * cursor and releases the query.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class AverageDurationQuery implements Callable {
    public final ImpressionDatabase database;
    public final RoomSQLiteQuery query;

    public AverageDurationQuery(ImpressionDatabase impressionDatabase, RoomSQLiteQuery roomSQLiteQuery) {
        this.database = impressionDatabase;
        this.query = roomSQLiteQuery;
    }

    @Override
    @NonNull
    public final Object call() {
        Cursor cursor = DBUtil.query(database.roomDatabase, query, false, null);
        try {
            // moveToFirst returns false on an empty cursor, so the result is 0.0 instead of a
            // failed read of column 0.
            return Double.valueOf(cursor.moveToFirst() ? cursor.getDouble(0) : 0.0d);
        } finally {
            cursor.close();
            // Releasing hands the query back to Room, so each instance should have call run only
            // once.
            query.release();
        }
    }
}
