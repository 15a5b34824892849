package app.websocket

import app.tickets.Logger
import java.net.Socket

class SocketReaderTask(
  private val socket: Socket,
  private val connection: WebSocketClient
) : () -> Unit {

  /**
   * The input stream is closed on every exit; a failure disconnects the client with its cause
   * before the quit is logged, unless the client has since connected a new socket.
   */
  override fun invoke() {
    try {
      socket.getInputStream().use { stream -> connection.readLoop(stream) }
    } catch (t: Throwable) {
      Logger.info("WSS", ReaderErrorLog(t))
      synchronized(connection) { if (connection.socket === socket) connection.disconnect(t) }
    } finally {
      Logger.info("WSS", ReaderQuitLog)
    }
  }
}
