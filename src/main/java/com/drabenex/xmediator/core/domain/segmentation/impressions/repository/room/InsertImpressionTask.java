/*
 * Callable that inserts one impression entity through the database's insertion adapter inside a
 * Room transaction, then returns Unit once the transaction is marked successful.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class InsertImpressionTask implements Callable {
    public final ImpressionDatabase database;
    public final ImpressionEntity entity;

    public InsertImpressionTask(ImpressionDatabase impressionDatabase, ImpressionEntity impressionEntity) {
        this.database = impressionDatabase;
        this.entity = impressionEntity;
    }

    @Override
    @NonNull
    public final Object call() {
        database.roomDatabase.beginTransaction();
        try {
            database.insertionAdapter.insert(entity);
            // Marking success before the finally block lets endTransaction commit. If insert
            // throws, this line is skipped and endTransaction rolls the insert back.
            database.roomDatabase.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            database.roomDatabase.endTransaction();
        }
    }
}
