/*
 * When invoked, returns log text reporting a failed reconnect and its cause message.
 */
package app.websocket

class ReconnectErrorLog(val cause: Throwable) : () -> String {
  override fun invoke() = "reconnect failed, cause: ${cause.message}"
}
