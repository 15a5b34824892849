/*
 * When invoked, returns log text describing an outgoing websocket frame.
 */
package app.websocket

class OutgoingFrameTraceLog(val frame: WebsocketFrame) : () -> String {
  override fun invoke() = "Outgoing message: $frame"
}
