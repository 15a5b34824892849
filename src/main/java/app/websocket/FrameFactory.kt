/*
 * Builds outgoing frames: a text frame holding the JSON's UTF-8 bytes, and a ping with a fixed
 * payload. Lengths count bytes, not characters.
 */
package app.websocket

import java.nio.charset.StandardCharsets

import org.json.JSONObject

object FrameFactory {
    fun textFrame(payload: JSONObject): WebsocketFrame {
        val payloadBytes = payload.toString().toByteArray(StandardCharsets.UTF_8)
        return WebsocketFrame(FrameType.TEXT, payloadBytes, payloadBytes.size)
    }

    fun pingFrame(): WebsocketFrame {
        val payloadBytes = "ping".toByteArray(StandardCharsets.UTF_8)
        return WebsocketFrame(FrameType.PING, payloadBytes, payloadBytes.size)
    }
}
