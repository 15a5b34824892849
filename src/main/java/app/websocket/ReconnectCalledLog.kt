/*
 * A single shared object that returns the log text for a reconnect attempt.
 */
package app.websocket

object ReconnectCalledLog : () -> String {
  override fun invoke() = "Reconnect called"
}
