package app.websocket

/**
 * Frame opcodes as RFC 6455 numbers them.
 */
enum class FrameType(val code: Int) {
    TEXT(1),
    CONNECTION_CLOSE(8),
    PING(9),
    PONG(10)
}
