/*
 * When invoked, returns log text reporting that the socket could not be created.
 */
package app.websocket

class SocketCreateErrorLog(val cause: Throwable) : () -> String {
  override fun invoke() = "Couldn't create socket, cause: ${cause.message}"
}
