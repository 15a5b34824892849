/*
 * When invoked, returns log text reporting an exception thrown from the listener's onDataReceived
 * callback.
 */
package app.websocket

class DataReceivedErrorLog(val cause: Throwable) : () -> String {
  override fun invoke() = "listener#onDataReceived thrown exception: ${cause.message}"
}
