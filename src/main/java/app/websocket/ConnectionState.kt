/*
 * WebSocketClient's connection states; ReconnectTask sets RECONNECTING right before it calls
 * connect.
 */
package app.websocket

enum class ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    RECONNECTING
}
