/*
 * Supplies log text with the cause when interrupting the reader thread fails.
 */
package app.websocket

class StopReadFailureLog(
    private val cause: Exception
) : () -> Any? {
    override fun invoke(): Any {
        return "Couldn't stop socket read thread, cause: ${cause.message}"
    }
}
