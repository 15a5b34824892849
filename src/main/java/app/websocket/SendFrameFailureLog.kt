/*
 * Supplies log text with the cause's message when queuing a frame fails.
 */
package app.websocket

class SendFrameFailureLog(
    private val cause: Throwable
) : () -> Any? {
    override fun invoke(): Any {
        return "sedFrame failed, cause: ${cause.message}"
    }
}
