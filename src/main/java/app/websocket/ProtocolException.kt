/*
 * IOException thrown when handshake or frame data break the expected protocol.
 */
package app.websocket

import java.io.IOException

class ProtocolException(message: String) : IOException(message)
