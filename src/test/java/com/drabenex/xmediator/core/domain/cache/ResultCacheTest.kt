/*
 * Runs the same sequence against SortedCache and CopyOnWriteCache. Each assertion is tagged with
 * the cache's name, so a failure shows which implementation broke.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class ResultCacheTest {
    @Test
    fun bothCachesKeepResultsBestFirst() {
        for (cache in listOf<ResultCache<AdResult>>(SortedCache("sorted"), CopyOnWriteCache("copyOnWrite"))) {
            val name = cache.name
            listOf(2f, 5f, 1f, 4f, 3f).forEach { cache.add(AdResult(it)) }
            // A second result equal to one already held is refused, so the size stays 5.
            assertFalse(name, cache.add(AdResult(4f)))
            assertEquals(name, 5, cache.size())
            assertEquals(name, AdResult(5f), cache.peekFirst())
            assertEquals(name, AdResult(5f), cache.pollFirst())
            // trimTo keeps the best two of 4, 3, 2 and 1 and returns the dropped ones worst first.
            assertEquals(name, listOf(AdResult(1f), AdResult(2f)), cache.trimTo(2))
            assertEquals(name, listOf(AdResult(4f), AdResult(3f)), cache.snapshot())
            assertEquals(name, AdResult(3f), cache.remove(AdResult(3f)))
            // A fresh AdResult with the same value counts as the held entry; once it is gone,
            // remove gives null instead of throwing.
            assertNull(name, cache.remove(AdResult(3f)))
            assertEquals(name, AdResult(4f), cache.pollFirst())
            assertNull(name, cache.pollFirst())
            assertNull(name, cache.peekFirst())
        }
    }
}
