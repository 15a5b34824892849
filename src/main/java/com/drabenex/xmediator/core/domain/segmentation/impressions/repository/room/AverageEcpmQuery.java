/*
 * Callable that executes a prepared Room query and returns the first column of the first row as a
 * Double, or 0.0 if the cursor is empty. The cursor and query are always cleaned up afterward.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class AverageEcpmQuery implements Callable {
    public final ImpressionDatabase database;
    public final RoomSQLiteQuery query;

    public AverageEcpmQuery(ImpressionDatabase impressionDatabase, RoomSQLiteQuery roomSQLiteQuery) {
        this.database = impressionDatabase;
        this.query = roomSQLiteQuery;
    }

    @Override
    @NonNull
    public final Object call() {
        Cursor cursor = DBUtil.query(database.roomDatabase, query, false, null);
        try {
            // The ternary guards against an empty result: reading column 0 requires a current row,
            // which moveToFirst provides.
            return Double.valueOf(cursor.moveToFirst() ? cursor.getDouble(0) : 0.0d);
        } finally {
            cursor.close();
            // The query is released after the cursor closes, whether the read succeeded or threw.
            query.release();
        }
    }
}
