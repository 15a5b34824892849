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
        Cursor query = DBUtil.query(database.roomDatabase, this.query, false, null);
        try {
            // The count is read as an int, unlike CountBannedQuery, which reads a long. An empty
            // cursor yields 0.
            return Integer.valueOf(query.moveToFirst() ? query.getInt(0) : 0);
        } finally {
            query.close();
            // Release runs in finally on every path, so this object cannot be called twice.
            this.query.release();
        }
    }
}
