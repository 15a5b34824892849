package centrifuge

import app.tickets.Logger
import app.websocket.ConnectionState
import app.websocket.FrameFactory
import app.websocket.WebSocketClient
import common.SocketConnection
import games.my.support.provider.MGCentrifugeCredentialProvider
import org.json.JSONObject
import util.Threads
import util.obtainAsyncMessage
import util.requestWithTimeout
import java.net.URI
import java.util.concurrent.TimeUnit

/**
 * The support socket's JSON client (Centrifuge protocol) over WebSocketClient: it signs in with the
 * tokens of the caller's credential provider and hands each publication's data to [listener], in
 * the order the server sent them.
 */
class CentrifugeClient(
    url: URI,
    private val credentialProvider: MGCentrifugeCredentialProvider,
    private val listener: (Any) -> Unit
) : SocketConnection {

    internal val client = WebSocketClient(url).also { it.listener = ClientListener(this) }

    @Volatile
    internal var credential: MGCentrifugeCredentialProvider.Credential? = null

    override fun connect() {
        // Waiting for the provider may block until its timeout, so it runs on the worker pool.
        Threads.execute(false) { requestCredential(this) }
    }

    override fun disconnect() {
        client.disconnect(null)
    }

    companion object {
        private const val TAG = "Centrifuge"

        private fun requestCredential(owner: CentrifugeClient) {
            try {
                owner.credentialProvider.requestWithTimeout(TimeUnit.MILLISECONDS) { credential ->
                    if (credential == null) {
                        Logger.error(TAG) { "Credential provider returned null" }
                    } else {
                        // The listener signs in with this credential once the socket is open.
                        owner.credential = credential
                        val client = owner.client
                        client.state.set(ConnectionState.CONNECTING)
                        client.handler.sendMessage(obtainAsyncMessage(client.handler, 1, null))
                    }
                }
            } catch (e: Exception) {
                Logger.error(TAG, e) { "Credential request failed, cause: ${e.message}" }
            }
        }

        /**
         * Decodes each newline-separated reply or push in [payload]; an empty object is the
         * server's ping and is answered with an empty object.
         */
        fun handleFrame(owner: CentrifugeClient, payload: ByteArray) {
            for (line in payload.toString(Charsets.UTF_8).split('\n')) {
                if (line.isBlank()) continue
                val reply = JSONObject(line)
                val data = reply.optJSONObject("push")?.optJSONObject("pub")?.opt("data")
                when {
                    reply.length() == 0 -> owner.client.postFrame(3, FrameFactory.textFrame(reply))
                    data != null -> owner.listener(data)
                    reply.has("error") -> Logger.error(TAG) { "Server error: ${reply.get("error")}" }
                    else -> Logger.log(TAG) { "Server reply: $reply" }
                }
            }
        }
    }
}
