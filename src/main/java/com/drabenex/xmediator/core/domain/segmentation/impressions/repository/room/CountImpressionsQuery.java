/*
 * Callable that executes a prepared Room query and returns the first column of the first row as an
 * Integer. It yields 0 if the cursor has no row, and closes the cursor and releases the query in
 * every case.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class CountImpressionsQuery implements Callable {
    public final ImpressionDatabase database;
    public final RoomSQLiteQuery query;

    public CountImpressionsQuery(ImpressionDatabase impressionDatabase, RoomSQLiteQuery roomSQLiteQuery) {
        this.database = impressionDatabase;
        this.query = roomSQLiteQuery;
    }

    @Override
    @NonNull
    public final Object call() {
        Cursor cursor = DBUtil.query(database.roomDatabase, query, false, null);
        try {
            // The value is read with getInt, so it is kept within int range rather than read as a
            // long.
            return Integer.valueOf(cursor.moveToFirst() ? cursor.getInt(0) : 0);
        } finally {
            cursor.close();
            // The query is released after closing the cursor, even when reading fails.
            query.release();
        }
    }
}
