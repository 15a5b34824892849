package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The Room database holding the impressions table. It is opened with
 * Room.databaseBuilder(context, ImpressionRoomDatabase.class, "impressions.db"), which builds
 * ImpressionRoomDatabase_Impl.
 */
@Database(entities = {ImpressionEntity.class}, version = 1, exportSchema = false)
public abstract class ImpressionRoomDatabase extends RoomDatabase {
    public abstract ImpressionDao impressionDao();
}
