/*
 * When invoked, returns log text reporting a socket reader thread error, using the whole
 * throwable.
 */
package app.websocket

class ReaderErrorLog(val cause: Throwable) : () -> String {
  override fun invoke() = "Socket reader thread error: $cause"
}
