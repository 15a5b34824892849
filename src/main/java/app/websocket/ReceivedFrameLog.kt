package app.websocket

/**
 * Shared message, logged before a data frame's payload is read.
 */
object ReceivedFrameLog : () -> String {
  override fun invoke() = "Received data frame"
}
