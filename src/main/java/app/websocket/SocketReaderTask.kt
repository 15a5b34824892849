package app.websocket

import app.tickets.Logger
import java.net.Socket

class SocketReaderTask(
  private val socket: Socket,
  private val connection: WebSocketClient
) : () -> Unit {

  /**
   * The input stream is closed on every exit; a failure disconnects the client with its cause
   * before the quit is logged.
   */
  override fun invoke() {
    try {
      socket.getInputStream().use { stream -> connection.readLoop(stream) }
    } catch (t: Throwable) {
      Logger.info("WSS", ReaderErrorLog(t))
      connection.disconnect(t)
    } finally {
      Logger.info("WSS", ReaderQuitLog)
    }
  }
}
