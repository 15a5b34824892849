/*
 * Supplies, when invoked, the log text naming the client's target URL.
 */
package app.websocket

class ConnectingLog(private val client: WebSocketClient) : () -> Any? {
    override fun invoke(): Any {
        return "Connecting to ${client.url}"
    }
}
