/*
 * Runs CountdownTimer on a test dispatcher and stamps the virtual clock into each callback, so the
 * expected list shows when each start fired and which ones never did.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class CountdownTimerTest {
    @Test
    fun firesOnceAfterWholeTicks_newStartReplaces_stopCancels() = runTest {
        val timer = CountdownTimer(StandardTestDispatcher(testScheduler))
        val fired = mutableListOf<String>()
        // Fires at 600, not 450, because the delay is rounded up to whole ticks; the later 400
        // delay fires exactly 400 later, at 1000.
        timer.start(450) { fired += "first@$currentTime" }
        advanceUntilIdle()
        timer.start(0) { fired += "zero@$currentTime" }
        runCurrent()
        // The next start replaces it before any time passes, so it never fires.
        timer.start(200) { fired += "replaced" }
        timer.start(400) { fired += "second@$currentTime" }
        advanceUntilIdle()
        timer.start(200) { fired += "stopped" }
        timer.stop()
        advanceUntilIdle()
        assertEquals(listOf("first@600", "zero@600", "second@1000"), fired)
    }
}
