package app.websocket

/**
 * Posted by WebSocketClient.scheduleReconnect; runs on the client's handler thread.
 */
class ReconnectTask(private val client: WebSocketClient) : Runnable {
    override fun run() {
        client.state.set(ConnectionState.RECONNECTING)
        client.connect()
    }
}
