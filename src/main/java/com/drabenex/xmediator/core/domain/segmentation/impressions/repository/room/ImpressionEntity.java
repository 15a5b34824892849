/*
 * An immutable impressions row; its seven fields match the table's columns and the INSERT's column
 * order, and only sessionId may be null.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of the "impressions" table. ad_type 'ban' marks a banner; a null sessionId belongs to
 * no session.
 */
@Entity(tableName = "impressions")
public final class ImpressionEntity {
    @PrimaryKey
    @NonNull
    public final String id;

    @ColumnInfo(name = "ad_space")
    @NonNull
    public final String adSpace;

    @ColumnInfo(name = "ad_type")
    @NonNull
    public final String adType;

    public final double ecpm;

    @ColumnInfo(name = "session_id")
    public final String sessionId;

    /**
     * Compared as a number: the filters keep rows from startDate to endDate inclusive, and
     * deleteBefore removes rows strictly before its cutoff.
     */
    public final long date;
    /**
     * Summed or averaged by the duration queries, and replaced in place by updateDuration.
     */
    public final long duration;

    public ImpressionEntity(@NonNull String id, @NonNull String adSpace, @NonNull String adType, double ecpm, String sessionId, long date, long duration) {
        this.id = id;
        this.adSpace = adSpace;
        this.adType = adType;
        this.ecpm = ecpm;
        this.sessionId = sessionId;
        this.date = date;
        this.duration = duration;
    }
}
