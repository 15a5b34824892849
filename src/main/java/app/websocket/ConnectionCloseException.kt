/*
 * Socket exception the read loop throws for a server close frame.
 */
package app.websocket

import java.net.SocketException

class ConnectionCloseException(msg: String) : SocketException(msg)
