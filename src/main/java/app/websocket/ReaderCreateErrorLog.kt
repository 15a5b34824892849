/*
 * When invoked, returns log text reporting a failure to create the socket reader thread.
 */
package app.websocket

class ReaderCreateErrorLog(val cause: Throwable) : () -> String {
  override fun invoke() = "Couldn't create socket thread reader, cause: ${cause.message}"
}
