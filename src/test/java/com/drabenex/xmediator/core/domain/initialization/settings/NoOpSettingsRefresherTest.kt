/*
 * Checks that NoOpSettingsRefresher never requests a refresh and finishes refresh without
 * suspending. It also pins the toString text of NativeShowError cases, with and without their
 * optional values.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

import com.drabenex.xmediator.core.domain.native_.NativeShowError
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class NoOpSettingsRefresherTest {
    @Test
    fun neverAsksForRefreshAndRefreshCompletesAtOnce() {
        val refresher = NoOpSettingsRefresher()
        assertFalse(refresher.isRefreshRequired)
        var result: Result<Any?>? = null
        // The coroutine runs with no dispatcher. The result is set before startCoroutine returns
        // only if refresh never suspends; otherwise it would still be null here.
        suspend { refresher.refresh() }.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
        assertEquals(Result.success(Unit), result)
    }

    @Test
    fun showErrorsPrintAsWritten() {
        assertEquals("NativeShowError.Capped(ruleId=null)", NativeShowError.Capped().toString())
        assertEquals("NativeShowError.FailedToShow(adapterCode=null)", NativeShowError.FailedToShow().toString())
        assertEquals("NativeShowError.FailedToShow(adapterCode=7)", NativeShowError.FailedToShow(7).toString())
    }
}
