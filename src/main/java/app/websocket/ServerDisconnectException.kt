/*
 * Socket exception the read loop throws for a close frame with code 3005.
 */
package app.websocket

import java.net.SocketException

class ServerDisconnectException(msg: String) : SocketException(msg)
