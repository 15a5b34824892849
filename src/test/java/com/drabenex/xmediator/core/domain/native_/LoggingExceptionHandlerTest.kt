/*
 * Checks that LoggingExceptionHandler, built from the handler key and a NativeAdLogger, logs a
 * failed coroutine once at warn level under the logger's tag. The original exception is wrapped in
 * LoggedException and is not rethrown.
 */
package com.drabenex.xmediator.core.domain.native_

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggingExceptionHandlerTest {
    @Test
    fun failureIsLoggedAtWarnWrappedAndNotRethrown() {
        val failure = IllegalStateException("boom")
        val handler = LoggingExceptionHandler(CoroutineExceptionHandler, NativeAdLogger("NativeAdTest"))
        // Unconfined runs the body at once on this thread, so the job has already failed and been
        // logged by the time launch returns.
        val job = CoroutineScope(Dispatchers.Unconfined + handler).launch { throw failure }
        assertTrue(job.isCancelled)
        val log = ShadowLog.getLogsForTag("NativeAdTest").single()
        assertEquals(Log.WARN, log.type)
        assertTrue(log.throwable is LoggedException)
        assertSame(failure, log.throwable.cause)
    }
}
