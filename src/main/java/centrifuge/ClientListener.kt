package centrifuge

import app.tickets.Logger
import app.websocket.FrameFactory
import app.websocket.WebSocketClient
import org.json.JSONObject

/**
 * Hears the socket of [owner] open and close; once it is open, signs in with the owner's tokens.
 */
class ClientListener(val owner: CentrifugeClient) {

    fun onConnect(client: WebSocketClient) {
        val credential = owner.credential ?: return
        val command = JSONObject()
            .put("id", 1)
            .put(
                "connect", JSONObject()
                    .put("token", credential.centrifugeToken)
                    .put("data", JSONObject().put("request_token", credential.requestToken))
            )
        client.postFrame(3, FrameFactory.textFrame(command))
    }

    fun onDisconnect(client: WebSocketClient, cause: Throwable?) {
        Logger.log("Centrifuge") { "Disconnected from ${client.url}, cause: ${cause?.message}" }
    }
}
