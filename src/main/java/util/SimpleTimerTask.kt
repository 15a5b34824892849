/*
 * Adapts a lambda into a TimerTask that passes itself in, so the body can read cancelled or cancel
 * itself. Any throwable from the body is logged, not rethrown.
 */
package util

import app.tickets.Logger
import java.util.TimerTask

internal class SimpleTimerTask(private val task: (SimpleTimerTask) -> Unit) : TimerTask() {

    @Volatile
    var cancelled: Boolean = false

    override fun cancel() : Boolean {
        cancelled = true
        return super.cancel()
    }

    override fun run() {
        try {
            task(this)
        } catch (err : Throwable) {
            Logger.error("SimpleTask", err, RunFailedMessage)
        }
    }
}
