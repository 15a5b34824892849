/*
 * A single shared object that returns log text saying the socket reader thread quit.
 */
package app.websocket

object ReaderQuitLog : () -> String {
  override fun invoke() = "Socket reader thread quit"
}
