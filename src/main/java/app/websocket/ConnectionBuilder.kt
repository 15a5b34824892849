package app.websocket

/**
 * WebSocketClient's default argument; it has no settings.
 */
class ConnectionBuilder
