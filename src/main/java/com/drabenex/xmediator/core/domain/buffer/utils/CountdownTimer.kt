/*
 * Runs one cancellable countdown on a coroutine in the given context and invokes a suspend
 * callback once it reaches zero; starting again cancels any pending countdown and replaces it.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CountdownTimer(
    private val coroutineContext: CoroutineContext,
) {
    private val intervalMillis = 200L // interval to calculate remaining time.
    private val remainingMillis = AtomicLong(0)
    private var job: Job? = null
    private var callback: (suspend () -> Unit)? = null
    private var running: Boolean = true

    /**
     * Time is spent in 200 ms ticks, so start(500) fires after three ticks (remaining 300, then
     * 100, then -100), after about 600 ms.
     */
    fun start(millis: Long, callback: suspend () -> Unit) {
        job?.cancel()
        remainingMillis.set(millis)
        this.callback = callback

        if (running) {
            job = CoroutineScope(coroutineContext).launch {
                while (remainingMillis.get() > 0) {
                    delay(intervalMillis)
                    remainingMillis.addAndGet(-intervalMillis)
                }
                callback.invoke()
                // Once the callback returns, the stored callback and the remaining count are
                // cleared.
                stop()
            }
        }
    }

    fun stop() {
        callback = null
        remainingMillis.set(0)
        if (job?.isActive == true) {
            job?.cancel()
        }
    }
}
