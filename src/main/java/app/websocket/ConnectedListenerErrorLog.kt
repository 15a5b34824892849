/*
 * When invoked, returns log text reporting an exception thrown from the listener's onConnected
 * callback.
 */
package app.websocket

class ConnectedListenerErrorLog(val cause: Throwable) : () -> String {
  override fun invoke() = "listener#onConnected thrown exception: ${cause.message}"
}
