/*
 * Supplies Room with the open helper, invalidation tracker and DAO for the impressions database.
 * The helper's callback creates the table on first creation; on each open it records the database
 * in mDatabase and starts invalidation tracking for the impressions table alone. Each instance
 * builds one ImpressionDatabase at construction and returns it from every impressionDao call.
 * clearAllTables empties the table within a transaction.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * Written by hand in place of room-compiler's output, which can't be generated because
 * ImpressionDao's continuations are named types. Room.databaseBuilder finds this class by its name.
 */
public final class ImpressionRoomDatabase_Impl extends ImpressionRoomDatabase {
    /**
     * Matches ImpressionEntity: session_id is the only nullable column, and because id is the
     * primary key, a repeated id fails on insert.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `impressions` (`id` TEXT NOT NULL, `ad_space` TEXT NOT NULL, `ad_type` TEXT NOT NULL, `ecpm` REAL NOT NULL, `session_id` TEXT, `date` INTEGER NOT NULL, `duration` INTEGER NOT NULL, PRIMARY KEY(`id`))";

    /**
     * Created with this database as its RoomDatabase, so its statements and transactions run on
     * this instance.
     */
    private final ImpressionDatabase impressionDao = new ImpressionDatabase(this);

    @Override
    public ImpressionDao impressionDao() {
        return impressionDao;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        db.execSQL(CREATE_TABLE);
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                        // Version 1 is the only version.
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        // Room counts itself open (isOpen, close) only once mDatabase is set.
                        mDatabase = db;
                        internalInitInvalidationTracker(db);
                    }
                })
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The shadow-table and view maps are empty, so only the impressions table is tracked.
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), "impressions");
    }

    @Override
    public void clearAllTables() {
        // If the DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls it
        // back.
        beginTransaction();
        try {
            getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `impressions`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
}
