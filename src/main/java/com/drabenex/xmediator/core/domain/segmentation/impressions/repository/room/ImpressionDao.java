/*
 * Room DAO over the impressions table. It offers one insert, pruning by date or by the oldest
 * banned rows, a duration update, and five aggregate reads that share one set of optional filters.
 * Each method takes a Continuation, so Room runs it as a suspend call and returns the result as
 * Object.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Dao
public interface ImpressionDao {
    /**
     * Deletes every row dated strictly before cutoffDate; a row dated exactly at the cutoff is
     * kept.
     */
    @Query("DELETE FROM impressions WHERE date < :cutoffDate")
    Object deleteBefore(long cutoffDate, @NotNull DeleteBeforeContinuation deleteBeforeContinuation);

    /**
     * Selects at most limit rows with ad_type 'ban', earliest date first, and deletes them by id.
     * For example, with five banned rows and limit 2, the two oldest are removed. A limit of 0
     * deletes nothing.
     */
    @Query("DELETE FROM impressions WHERE id IN (SELECT id FROM impressions WHERE ad_type = 'ban' ORDER BY date ASC LIMIT :limit)")
    Object deleteOldestBanned(int limit, @NotNull DeleteOldestBannedContinuation deleteOldestBannedContinuation);

    /**
     * No conflict strategy is given, so Room's default applies and aborts the insert on a primary
     * key clash.
     */
    @Insert
    Object insert(@NotNull ImpressionEntity impressionEntity, @NotNull InsertContinuation insertContinuation);

    /**
     * Counts only the 'ban' rows, the same set that deleteOldestBanned trims.
     */
    @Query("SELECT COUNT(*) FROM impressions WHERE ad_type = 'ban'")
    Object countBanned(@NotNull CountBannedContinuation countBannedContinuation);

    /**
     * Sets the duration on the row whose id matches; an unknown id changes no rows.
     */
    @Query("UPDATE impressions SET duration = :duration WHERE id = :id")
    Object updateDuration(@NotNull String id, long duration, @NotNull UpdateDurationContinuation updateDurationContinuation);

    /**
     * Each filter is skipped when its argument is null or its size is 0, so nulls and empty lists
     * sum every row. The size arguments must match their lists: with adTypes 'ban' and 'rewarded'
     * and size 2, only those types count, but a size of 0 ignores the list. COALESCE turns a sum
     * over no rows into 0.
     */
    @Query("\n        SELECT COALESCE(SUM(duration), 0) FROM impressions\n        WHERE (:sessionId IS NULL OR session_id = :sessionId)\n        AND (:startDate IS NULL OR date >= :startDate)\n        AND (:endDate IS NULL OR date <= :endDate)\n        AND (CASE WHEN :adTypesSize = 0 THEN 1 ELSE ad_type IN (:adTypes) END)\n        AND (CASE WHEN :adSpacesSize = 0 THEN 1 ELSE ad_space IN (:adSpaces) END)\n    ")
    Object sumDuration(String sessionId, Long startDate, Long endDate, @NotNull List<String> adTypes, int adTypesSize, @NotNull List<String> adSpaces, int adSpacesSize, @NotNull SumDurationContinuation sumDurationContinuation);

    /**
     * Uses the same filters as sumDuration and averages the matching durations, for example 100
     * and 300 give 200.0. COALESCE gives 0.0 when no row matches.
     */
    @Query("\n        SELECT COALESCE(AVG(duration), 0.0) FROM impressions\n        WHERE (:sessionId IS NULL OR session_id = :sessionId)\n        AND (:startDate IS NULL OR date >= :startDate)\n        AND (:endDate IS NULL OR date <= :endDate)\n        AND (CASE WHEN :adTypesSize = 0 THEN 1 ELSE ad_type IN (:adTypes) END)\n        AND (CASE WHEN :adSpacesSize = 0 THEN 1 ELSE ad_space IN (:adSpaces) END)\n    ")
    Object averageDuration(String sessionId, Long startDate, Long endDate, @NotNull List<String> adTypes, int adTypesSize, @NotNull List<String> adSpaces, int adSpacesSize, @NotNull AverageDurationContinuation averageDurationContinuation);

    /**
     * Averages ecpm under the same filter rules, returning 0.0 when nothing matches.
     */
    @Query("\n        SELECT COALESCE(AVG(ecpm), 0.0) FROM impressions\n        WHERE (:sessionId IS NULL OR session_id = :sessionId)\n        AND (:startDate IS NULL OR date >= :startDate)\n        AND (:endDate IS NULL OR date <= :endDate)\n        AND (CASE WHEN :adTypesSize = 0 THEN 1 ELSE ad_type IN (:adTypes) END)\n        AND (CASE WHEN :adSpacesSize = 0 THEN 1 ELSE ad_space IN (:adSpaces) END)\n    ")
    Object averageEcpm(String sessionId, Long startDate, Long endDate, @NotNull List<String> adTypes, int adTypesSize, @NotNull List<String> adSpaces, int adSpacesSize, @NotNull AverageEcpmContinuation averageEcpmContinuation);

    /**
     * COUNT already yields 0 for no matches, so it needs no COALESCE.
     */
    @Query("\n        SELECT COUNT(*) FROM impressions\n        WHERE (:sessionId IS NULL OR session_id = :sessionId)\n        AND (:startDate IS NULL OR date >= :startDate)\n        AND (:endDate IS NULL OR date <= :endDate)\n        AND (CASE WHEN :adTypesSize = 0 THEN 1 ELSE ad_type IN (:adTypes) END)\n        AND (CASE WHEN :adSpacesSize = 0 THEN 1 ELSE ad_space IN (:adSpaces) END)\n    ")
    Object countImpressions(String sessionId, Long startDate, Long endDate, @NotNull List<String> adTypes, int adTypesSize, @NotNull List<String> adSpaces, int adSpacesSize, @NotNull CountImpressionsContinuation countImpressionsContinuation);

    /**
     * Sums ecpm under the same filters, returning 0.0 when no row qualifies.
     */
    @Query("\n        SELECT COALESCE(SUM(ecpm), 0.0) FROM impressions\n        WHERE (:sessionId IS NULL OR session_id = :sessionId)\n        AND (:startDate IS NULL OR date >= :startDate)\n        AND (:endDate IS NULL OR date <= :endDate)\n        AND (CASE WHEN :adTypesSize = 0 THEN 1 ELSE ad_type IN (:adTypes) END)\n        AND (CASE WHEN :adSpacesSize = 0 THEN 1 ELSE ad_space IN (:adSpaces) END)\n    ")
    Object sumEcpm(String sessionId, Long startDate, Long endDate, @NotNull List<String> adTypes, int adTypesSize, @NotNull List<String> adSpaces, int adSpacesSize, @NotNull SumEcpmContinuation sumEcpmContinuation);
}
