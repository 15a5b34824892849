/*
 * Handles the socket client's handler messages, choosing the action by message.what. Messages 1
 * and 2 connect, 3 and 4 write the frame in message.obj, and 5 writes a final frame, then closes
 * the socket and notifies the listener. A 4 message carries a ping frame and acts as a keepalive:
 * it is reposted so that it fires 20000 ms after client.lastReadTime, which this handler also
 * resets after every write. The handler shares client.lastReadTime, client.state, client.output
 * and the handler queue with the client. When a 3 or 4 write fails, it either queues a reconnect
 * or disconnects the client.
 */
package app.websocket

import android.os.Message
import android.os.SystemClock
import android.util.Log
import app.tickets.Logger
import java.io.IOException
import util.obtainAsyncMessage

/**
 * Event handler responsible for handling all events of the socket client
 *
 */
class EventHandler(private val client: WebSocketClient) : (Message) -> Unit {

  override fun invoke(message: Message) {

    if (message.what == 1 ||
      message.what == 2
    ) {
      // Connect, dropping any other pending connect requests
      client.handler.removeMessages(1)
      client.handler.removeMessages(2)
      client.connect()

    } else {
      val currentTime = SystemClock.elapsedRealtime()
      // idleTime is the number of milliseconds since the last read or the last successful write.
      val idleTime = currentTime - client.lastReadTime

      when {
        // For example, with lastReadTime 15000 ms ago, the ping is not sent yet and is reposted to
        // fire in 5000 ms.
        message.what == 4 &&
          idleTime < 20000L -> {

          // Not idle long enough yet, postpone the keepalive
          val pingFrame = FrameFactory.pingFrame()
          val nextMessage = obtainAsyncMessage(client.handler, 4, pingFrame)
          // Removing pending 4 messages first keeps at most one keepalive in the queue.
          client.handler.removeMessages(4)
          client.handler.sendMessageDelayed(
            nextMessage,
            20000L - idleTime
          )
        }
        else -> {

          // A null obj, or an obj that is not a WebsocketFrame, is logged and the message is
          // dropped.
          val frame = message.obj as? WebsocketFrame
          if (frame == null) {
            Logger.warn("WSS", MissingFrameLog(message))

          } else when (message.what) {

            3, 4 -> {
              try {
                Logger.info("WSS", OutgoingFrameTraceLog(frame))
                // client.output must already be set before messages 3, 4 or 5 arrive, because the
                // !! operator fails on null.
                frame.write(client.output!!)
                // A write counts as activity, so the keepalive countdown restarts from this
                // moment.
                client.lastReadTime = SystemClock.elapsedRealtime()

                // No keepalive is scheduled after a close frame.
                if (frame.opcode != FrameType.CONNECTION_CLOSE) {
                  // Schedule the next keepalive
                  val pingFrame = FrameFactory.pingFrame()
                  val nextMessage =
                    obtainAsyncMessage(client.handler, 4, pingFrame)
                  client.handler.removeMessages(4)
                  client.handler.sendMessageDelayed(
                    nextMessage,
                    20000L
                  )
                }
              } catch (e: IOException) {

                Logger.error("WSS", e, SendFailureLog(e))

                // Try to reconnect only if not already connecting or disconnected and the socket is still writable
                val isSocketWritable = client.socket?.let { !it.isClosed && it.isConnected } ?: false
                // A reconnect is attempted only while the socket is still open and connected.
                // Otherwise the client is disconnected with the write error.
                if (isSocketWritable) {
                  // Locks on the client, the same monitor SocketReaderTask holds when it
                  // disconnects, so the state check and the change to RECONNECTING happen as one
                  // step.
                  synchronized(client) {
                    val state = client.state.get()
                    if (state != ConnectionState.CONNECTING &&
                      state != ConnectionState.RECONNECTING &&
                      state != ConnectionState.DISCONNECTED
                    ) {
                      Logger.info("WSS", ReconnectCalledLog)
                      try {
                        client.state.set(ConnectionState.RECONNECTING)
                        // Clears every pending message, including queued frames and keepalives,
                        // before the reconnect is queued.
                        client.handler.removeCallbacksAndMessages(null)
                        val nextMessage = obtainAsyncMessage(client.handler, 2, null)
                        // The reconnect is posted as message 2 after 5000 ms, and the top branch
                        // of this handler runs it as a connect.
                        client.handler.sendMessageDelayed(nextMessage, 5000L)
                      } catch (t: Throwable) {
                        Logger.error("WSS", t, ReconnectErrorLog(t))
                      }
                    }
                  }
                } else {
                  // Socket is already closed or not connected, disconnect
                  client.disconnect(e)
                }
              }
            }

            5 -> {
              // cause stays null when the write succeeds, so the listener receives null for a
              // clean close.
              var cause: IOException? = null

              try {
                Logger.info("WSS", OutgoingFrameLog(frame))
                frame.write(client.output!!)
              } catch (e: IOException) {
                cause = e
                Logger.error("WSS", e, SendErrorLog(e))
              } finally {
                // The finally block closes the socket and notifies the listener whether or not the
                // close frame was written.
                client.closeSocket(client.socket)

                // Let listener know we've closed
                client.listener?.onDisconnect(client, cause)
              }
            }

            else -> {
              val unknownEventLog = UnknownEventLog(message)
              // Unknown events are written with Log.w directly, and only when Logger.enabled is
              // set.
              if (Logger.enabled) {
                Log.w("MGSupport", "[WSS] ${unknownEventLog()}")
              }
            }

          }
        }
      }
    }

  }

}
