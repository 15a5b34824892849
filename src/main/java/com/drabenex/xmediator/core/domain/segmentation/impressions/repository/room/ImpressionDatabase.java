/*
 * Maps each ImpressionDao call onto one of three paths. Updates and deletes bind their arguments
 * to a shared compiled statement and run it in its own transaction through execute, resuming with
 * Unit. Insert hands the entity to InsertImpressionTask on the transaction path. Reads acquire a
 * RoomSQLiteQuery, either from fixed SQL or from filtered, which expands the ad type and ad space
 * IN lists, and hand it to a per-method query object on the non-transaction path. The five
 * filtered aggregates share FILTERS and differ only in their SELECT.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * The ImpressionDao implementation, written by hand in place of room-compiler's output. Every call
 * runs through CoroutinesRoom.execute, on Room's executor rather than the caller's thread, and
 * hands its result to the continuation. The SQL is ImpressionDao's, unchanged; SQLite numbers the
 * named parameters by first appearance, and a repeated name reuses its number.
 */
public final class ImpressionDatabase implements ImpressionDao {
    /**
     * Each filter can be switched off: a null sessionId, startDate or endDate makes its test true,
     * and a size of 0 makes its CASE yield 1. So with (null, null, null, [], 0, [], 0) every row
     * counts. Both date bounds are inclusive.
     */
    private static final String FILTERS = "\n        WHERE (:sessionId IS NULL OR session_id = :sessionId)\n        AND (:startDate IS NULL OR date >= :startDate)\n        AND (:endDate IS NULL OR date <= :endDate)\n        AND (CASE WHEN :adTypesSize = 0 THEN 1 ELSE ad_type IN (:adTypes) END)\n        AND (CASE WHEN :adSpacesSize = 0 THEN 1 ELSE ad_space IN (:adSpaces) END)\n    ";
    /**
     * COALESCE turns the NULL that SUM and AVG return over zero matching rows into 0 or 0.0;
     * COUNT(*) already gives 0.
     */
    private static final String SUM_DURATION = "\n        SELECT COALESCE(SUM(duration), 0) FROM impressions" + FILTERS;
    private static final String AVERAGE_DURATION = "\n        SELECT COALESCE(AVG(duration), 0.0) FROM impressions" + FILTERS;
    private static final String AVERAGE_ECPM = "\n        SELECT COALESCE(AVG(ecpm), 0.0) FROM impressions" + FILTERS;
    private static final String COUNT_IMPRESSIONS = "\n        SELECT COUNT(*) FROM impressions" + FILTERS;
    private static final String SUM_ECPM = "\n        SELECT COALESCE(SUM(ecpm), 0.0) FROM impressions" + FILTERS;
    /**
     * Search keys for filtered; each occurs once in FILTERS, and the opening bracket keeps
     * :adTypesSize and :adSpacesSize from matching.
     */
    private static final String AD_TYPES = "(:adTypes)";
    private static final String AD_SPACES = "(:adSpaces)";

    /**
     * These fields are public, so the task and query objects handed this instance can read the
     * database and the adapter.
     */
    public final RoomDatabase roomDatabase;
    /**
     * INSERT OR ABORT makes a row whose id already exists fail the statement, leaving the stored
     * row unchanged.
     */
    public final EntityInsertionAdapter<ImpressionEntity> insertionAdapter;
    /**
     * Each wraps one fixed statement that Room compiles once and hands out again after release.
     */
    private final SharedSQLiteStatement deleteBefore;
    private final SharedSQLiteStatement deleteOldestBanned;
    private final SharedSQLiteStatement updateDuration;

    public ImpressionDatabase(@NotNull RoomDatabase roomDatabase) {
        this.roomDatabase = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<ImpressionEntity>(roomDatabase) {
            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `impressions` (`id`,`ad_space`,`ad_type`,`ecpm`,`session_id`,`date`,`duration`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ImpressionEntity entity) {
                // Binds by position to the seven ?s, so this array follows the column list in
                // createQuery; a null sessionId binds as SQL NULL.
                SimpleSQLiteQuery.bind(statement, new Object[] {entity.id, entity.adSpace, entity.adType, entity.ecpm, entity.sessionId, entity.date, entity.duration});
            }
        };
        this.deleteBefore = statement("DELETE FROM impressions WHERE date < :cutoffDate");
        // Removes up to :limit 'ban' rows, oldest date first; a limit of 0 removes none, and in
        // SQLite a negative limit removes the cap.
        this.deleteOldestBanned = statement("DELETE FROM impressions WHERE id IN (SELECT id FROM impressions WHERE ad_type = 'ban' ORDER BY date ASC LIMIT :limit)");
        this.updateDuration = statement("UPDATE impressions SET duration = :duration WHERE id = :id");
    }

    @Override
    public Object deleteBefore(long cutoffDate, @NotNull DeleteBeforeContinuation deleteBeforeContinuation) {
        // cutoffDate binds as parameter 1; a row dated exactly at the cutoff stays, because the
        // test is strict.
        return execute(deleteBefore, deleteBeforeContinuation, cutoffDate);
    }

    @Override
    public Object deleteOldestBanned(int limit, @NotNull DeleteOldestBannedContinuation deleteOldestBannedContinuation) {
        return execute(deleteOldestBanned, deleteOldestBannedContinuation, limit);
    }

    @Override
    public Object insert(@NotNull ImpressionEntity impressionEntity, @NotNull InsertContinuation insertContinuation) {
        // Passing true puts the insert on Room's transaction executor, like the updates and
        // deletes in execute.
        return CoroutinesRoom.execute(roomDatabase, true, new InsertImpressionTask(this, impressionEntity), insertContinuation);
    }

    @Override
    public Object countBanned(@NotNull CountBannedContinuation countBannedContinuation) {
        // The SQL is fixed and has no parameters, hence an argument count of 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM impressions WHERE ad_type = 'ban'", 0);
        return CoroutinesRoom.execute(roomDatabase, false, new CountBannedQuery(this, query), countBannedContinuation);
    }

    @Override
    public Object updateDuration(@NotNull String id, long duration, @NotNull UpdateDurationContinuation updateDurationContinuation) {
        // :duration comes first in the SQL, so it is parameter 1 and :id parameter 2.
        return execute(updateDuration, updateDurationContinuation, duration, id);
    }

    @Override
    public Object sumDuration(String sessionId, Long startDate, Long endDate, @NotNull List<String> adTypes, int adTypesSize, @NotNull List<String> adSpaces, int adSpacesSize, @NotNull SumDurationContinuation sumDurationContinuation) {
        RoomSQLiteQuery query = filtered(SUM_DURATION, sessionId, startDate, endDate, adTypes, adTypesSize, adSpaces, adSpacesSize);
        // Passing false marks a read, so Room runs it on its query executor.
        return CoroutinesRoom.execute(roomDatabase, false, new SumDurationQuery(this, query), sumDurationContinuation);
    }

    @Override
    public Object averageDuration(String sessionId, Long startDate, Long endDate, @NotNull List<String> adTypes, int adTypesSize, @NotNull List<String> adSpaces, int adSpacesSize, @NotNull AverageDurationContinuation averageDurationContinuation) {
        RoomSQLiteQuery query = filtered(AVERAGE_DURATION, sessionId, startDate, endDate, adTypes, adTypesSize, adSpaces, adSpacesSize);
        return CoroutinesRoom.execute(roomDatabase, false, new AverageDurationQuery(this, query), averageDurationContinuation);
    }

    @Override
    public Object averageEcpm(String sessionId, Long startDate, Long endDate, @NotNull List<String> adTypes, int adTypesSize, @NotNull List<String> adSpaces, int adSpacesSize, @NotNull AverageEcpmContinuation averageEcpmContinuation) {
        RoomSQLiteQuery query = filtered(AVERAGE_ECPM, sessionId, startDate, endDate, adTypes, adTypesSize, adSpaces, adSpacesSize);
        return CoroutinesRoom.execute(roomDatabase, false, new AverageEcpmQuery(this, query), averageEcpmContinuation);
    }

    @Override
    public Object countImpressions(String sessionId, Long startDate, Long endDate, @NotNull List<String> adTypes, int adTypesSize, @NotNull List<String> adSpaces, int adSpacesSize, @NotNull CountImpressionsContinuation countImpressionsContinuation) {
        RoomSQLiteQuery query = filtered(COUNT_IMPRESSIONS, sessionId, startDate, endDate, adTypes, adTypesSize, adSpaces, adSpacesSize);
        return CoroutinesRoom.execute(roomDatabase, false, new CountImpressionsQuery(this, query), countImpressionsContinuation);
    }

    @Override
    public Object sumEcpm(String sessionId, Long startDate, Long endDate, @NotNull List<String> adTypes, int adTypesSize, @NotNull List<String> adSpaces, int adSpacesSize, @NotNull SumEcpmContinuation sumEcpmContinuation) {
        // The sum is a double read from the first column, the same shape SumDurationQuery reads.
        RoomSQLiteQuery query = filtered(SUM_ECPM, sessionId, startDate, endDate, adTypes, adTypesSize, adSpaces, adSpacesSize);
        return CoroutinesRoom.execute(roomDatabase, false, new SumDurationQuery(this, query), sumEcpmContinuation);
    }

    /**
     * The statement text is fixed per holder, which lets Room keep the compiled form and reuse it
     * while no other call holds it.
     */
    private SharedSQLiteStatement statement(String sql) {
        return new SharedSQLiteStatement(roomDatabase) {
            @Override
            protected String createQuery() {
                return sql;
            }
        };
    }

    /**
     * args bind to parameters 1, 2, ... in order, so each caller passes values in the order their
     * names first appear in the SQL, as updateDuration does.
     */
    private Object execute(SharedSQLiteStatement shared, Continuation<? super Unit> continuation, Object... args) {
        return CoroutinesRoom.execute(roomDatabase, true, () -> {
            SupportSQLiteStatement statement = shared.acquire();
            try {
                // Arguments are bound before the transaction begins; if binding throws, the outer
                // finally still releases the statement.
                SimpleSQLiteQuery.bind(statement, args);
                // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
                // endTransaction rolls the change back before the error reaches the continuation.
                roomDatabase.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    roomDatabase.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    roomDatabase.endTransaction();
                }
            } finally {
                // Returns the statement to its holder so the next call reuses it rather than
                // compiling another.
                shared.release(statement);
            }
        }, continuation);
    }

    /**
     * Each IN list becomes one "?" per item (none for an empty list). SQLite numbers those after
     * the named parameters before them, so the values are bound in the order they appear.
     */
    private static RoomSQLiteQuery filtered(String sql, String sessionId, Long startDate, Long endDate, List<String> adTypes, int adTypesSize, List<String> adSpaces, int adSpacesSize) {
        // The cuts keep each list's own brackets: "... IN (" + items + ") ... IN (" + items + ") ...".
        int types = sql.indexOf(AD_TYPES);
        int spaces = sql.indexOf(AD_SPACES);
        StringBuilder sb = new StringBuilder();
        // Placeholder counts come from the lists themselves; adTypesSize and adSpacesSize are only
        // the values the CASE tests compare with 0. With two ad types and no ad spaces, the result
        // reads ad_type IN (?,?) and ad_space IN ().
        QueryStrings.appendAll(sb, sql.substring(0, types + 1), placeholders(adTypes.size()), sql.substring(types + AD_TYPES.length() - 1, spaces + 1), placeholders(adSpaces.size()));
        sb.append(sql, spaces + AD_SPACES.length() - 1, sql.length());
        // This order is the parameter order: with two ad types and three ad spaces, sessionId,
        // startDate, endDate and adTypesSize take 1 to 4, the types take 5 and 6, adSpacesSize
        // takes 7 and the spaces take 8 to 10.
        List<Object> args = new ArrayList<>(Arrays.asList(sessionId, startDate, endDate, adTypesSize));
        args.addAll(adTypes);
        args.add(adSpacesSize);
        args.addAll(adSpaces);
        // args.size() equals the highest parameter number, since every value has its own slot;
        // that is 10 in the example above.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sb.toString(), args.size());
        SimpleSQLiteQuery.bind(query, args.toArray());
        return query;
    }

    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        // Writes ?,?,? for 3 and nothing for 0.
        StringUtil.appendPlaceholders(sb, count);
        return sb.toString();
    }
}
