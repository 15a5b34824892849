/*
 * Exercises the impression DAO against a real on-disk Room database. Each suspend query is called
 * directly with its continuation type, and the test blocks until the query resumes. The rows are
 * chosen so every aggregate, filter and deletion can be checked by hand. The second test uses
 * power-of-two durations; the third mixes dates so that date order differs from insert order.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room

import androidx.room.Room
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImpressionDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A named file rather than an in-memory database, so the test can check that the file exists.
     */
    private val room = Room.databaseBuilder(context, ImpressionRoomDatabase::class.java, "impressions.db").build()
    private val dao = room.impressionDao()

    @After
    fun close() = room.close()

    // Each call is a suspend call through its continuation type, made from the main thread, which
    // Room refuses to query on: the call must move to Room's executor.
    private fun <T> call(block: ImpressionDao.(Continuation<T>) -> Any?): T =
        runBlocking { suspendCoroutineUninterceptedOrReturn { dao.block(it) } }

    private fun insert(id: String, space: String, type: String, ecpm: Double, session: String?, date: Long, duration: Long) =
        call<Unit> { insert(ImpressionEntity(id, space, type, ecpm, session, date, duration), InsertContinuation(it)) }

    /**
     * Empty type or space lists are passed with size 0 and then match every row, as the tests
     * show.
     */
    private fun sumDuration(session: String? = null, start: Long? = null, end: Long? = null, types: List<String> = listOf(), spaces: List<String> = listOf()) =
        call<Double> { sumDuration(session, start, end, types, types.size, spaces, spaces.size, SumDurationContinuation(it)) }

    // count, sum and average of duration, average and sum of ecpm
    private fun aggregates(session: String? = null, types: List<String> = listOf()): List<Number> = listOf(
        call<Int> { countImpressions(session, null, null, types, types.size, listOf(), 0, CountImpressionsContinuation(it)) },
        sumDuration(session, types = types),
        call<Double> { averageDuration(session, null, null, types, types.size, listOf(), 0, AverageDurationContinuation(it)) },
        call<Double> { averageEcpm(session, null, null, types, types.size, listOf(), 0, AverageEcpmContinuation(it)) },
        call<Double> { sumEcpm(session, null, null, types, types.size, listOf(), 0, SumEcpmContinuation(it)) },
    )

    @Test
    fun recordsImpressionsAndAnswersAggregates() {
        assertTrue(dao is ImpressionDatabase)
        insert("a", "main", "ban", 1.0, "s1", 100, 0)
        insert("b", "main", "itt", 3.0, "s1", 200, 20)
        insert("c", "shop", "ban", 2.0, "s2", 300, 30)
        call<Unit> { updateDuration("a", 10, UpdateDurationContinuation(it)) }
        // Updating an id that is not stored changes no row and does not fail.
        call<Unit> { updateDuration("unknown", 99, UpdateDurationContinuation(it)) }

        assertTrue(context.getDatabasePath("impressions.db").exists())
        assertEquals(2L, call<Long> { countBanned(CountBannedContinuation(it)) })
        // All rows, with a's duration now 10: 3 rows, durations 10+20+30=60 averaging 20, and ecpm
        // 1+3+2=6 averaging 2.
        assertEquals(listOf(3, 60.0, 20.0, 2.0, 6.0), aggregates())
        // Session s1 holds a and b: durations 10+20=30 averaging 15, and ecpm 1+3=4 averaging 2.
        assertEquals(listOf(2, 30.0, 15.0, 2.0, 4.0), aggregates(session = "s1"))
    }

    @Test
    fun filtersNarrowAggregatesAndNoMatchGivesZero() {
        // The test relies on an empty table at this point; every aggregate is then zero rather
        // than null.
        assertEquals(listOf(0, 0.0, 0.0, 0.0, 0.0), aggregates())
        assertEquals(0L, call<Long> { countBanned(CountBannedContinuation(it)) })
        // Durations are powers of two, so each sum names the rows that matched.
        insert("a", "main", "ban", 1.0, "s1", 100, 1)
        insert("b", "main", "itt", 1.0, "s1", 200, 2)
        insert("c", "shop", "ban", 1.0, "s2", 300, 4)
        // Row d has a null session but still counts when no session filter is given.
        insert("d", "shop", "rew", 1.0, null, 400, 8)

        assertEquals(15.0, sumDuration(), 0.0)
        assertEquals(3.0, sumDuration(session = "s1"), 0.0)
        // Start 200 keeps b, c and d (2+4+8), so the bound is inclusive; end 300 likewise keeps a,
        // b and c (1+2+4).
        assertEquals(14.0, sumDuration(start = 200), 0.0)
        assertEquals(7.0, sumDuration(end = 300), 0.0)
        assertEquals(6.0, sumDuration(start = 200, end = 300), 0.0)
        assertEquals(5.0, sumDuration(types = listOf("ban")), 0.0)
        // Several types match as alternatives: ban rows a and c plus rew row d give 1+4+8.
        assertEquals(13.0, sumDuration(types = listOf("ban", "rew")), 0.0)
        assertEquals(12.0, sumDuration(spaces = listOf("shop")), 0.0)
        // Type and space filters must both hold: only c is both ban and shop.
        assertEquals(4.0, sumDuration(types = listOf("ban"), spaces = listOf("shop")), 0.0)
        // Only b passes every filter at once.
        assertEquals(2.0, sumDuration("s1", 200, 200, listOf("itt", "ban"), listOf("main")), 0.0)
        assertEquals(listOf(0, 0.0, 0.0, 0.0, 0.0), aggregates(types = listOf("int")))
    }

    @Test
    fun deleteBeforeIsStrictAndOldestBannedGoFirst() {
        insert("x", "main", "itt", 1.0, null, 99, 1)
        insert("a", "main", "ban", 1.0, null, 100, 2)
        insert("b", "main", "ban", 1.0, null, 300, 4)
        insert("c", "main", "ban", 1.0, null, 200, 8)
        insert("d", "main", "itt", 1.0, null, 150, 16)

        // Only x, dated 99, is before 100; a, at exactly 100, stays, leaving 2+4+8+16=30.
        call<Unit> { deleteBefore(100, DeleteBeforeContinuation(it)) }
        assertEquals(30.0, sumDuration(), 0.0)
        // Sorted by date, the banned rows are a(100), c(200) and b(300). The oldest two, a and c,
        // are deleted, leaving 4+16=20, even though c was inserted after b.
        call<Unit> { deleteOldestBanned(2, DeleteOldestBannedContinuation(it)) }
        assertEquals(20.0, sumDuration(), 0.0)
    }
}
