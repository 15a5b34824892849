/*
 * Tests the WebSocket client's frame reader and handshake without a Centrifuge server. The reader
 * tests build raw frames with bytes, join them into one in-memory stream for client.readLoop, and
 * check the IOException that ends each read, while publications land in the got queue. The ping
 * test points client.output at a buffer and holds the handler's looper to capture the pong. The
 * handshake test uses serveOnce as a one-shot loopback server and checks the request line it
 * receives and the error each bad answer causes.
 */
package app.websocket

import centrifuge.CentrifugeClient
import games.my.support.provider.MGCentrifugeCredentialProvider
import games.my.support.provider.MGCentrifugeCredentialProvider.Credential
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WebSocketClientTest {
    /**
     * Holds what the client's listener receives; tests poll it with a timeout, so a missing
     * delivery fails the test instead of hanging it.
     */
    private val got = LinkedBlockingQueue<Any>()
    private val provider = object : MGCentrifugeCredentialProvider() {
        // Answers every credential request with null; these tests never sign in.
        override fun onRequested(callback: (Credential?) -> Unit) = callback(null)
    }
    /**
     * Tests here drive this client only through readLoop, output and handler, and feed it
     * in-memory streams.
     */
    private val client = CentrifugeClient(URI("ws://127.0.0.1:1/"), provider) { got.add(it) }.client

    /**
     * Each head value keeps only its low byte, so 0xE8 and a length of 228 both fit; the text
     * follows as UTF-8.
     */
    private fun bytes(vararg head: Int, text: String = "") = head.map { it.toByte() }.toByteArray() + text.toByteArray()

    /**
     * Each frame stream has an end, so readLoop always stops with an IOException; this joins the
     * frames into one stream and returns that exception.
     */
    private fun readError(vararg frames: ByteArray): IOException =
        assertThrows(IOException::class.java) { client.readLoop(ByteArrayInputStream(frames.reduce { a, b -> a + b })) }

    @Test
    fun readLoopRefusesBadFramesAndParsesLengthsAndCloseReasons() {
        // 0x81 is a final text frame; a second byte of 0x81 sets the mask bit, which frames from a
        // server may not carry.
        val masked = readError(bytes(0x81, 0x81))
        // 0xC1 sets the RSV1 bit on a text frame.
        val rsv = readError(bytes(0xC1, 1, text = "1"))
        // 0x8A is a pong; control frames may hold at most 125 bytes, so a length of 126 is
        // refused.
        val bigControl = readError(bytes(0x8A, 126))
        // Length code 127 is followed by an 8-byte length; here that length is 2^32, which is
        // refused.
        val hugeLength = readError(bytes(0x81, 127, 0, 0, 0, 1, 0, 0, 0, 0))
        // The classes must match exactly, so only the oversized control frame is a plain
        // IOException.
        assertEquals(listOf(ProtocolException::class, ProtocolException::class, IOException::class, ProtocolException::class),
            listOf(masked, rsv, bigControl, hugeLength).map { it::class })
        assertEquals("Control frame exceeds allowed size", bigControl.message)

        // With 200 characters of data this payload is 228 bytes: 24 before the data and 4 after
        // it.
        val push = "{\"push\":{\"pub\":{\"data\":\"${"x".repeat(200)}\"}}}"
        // The same 228 is sent once as a 16-bit length after 126 and once as a 64-bit length after
        // 127; both frames are parsed, and the end of the stream then gives EOFException.
        val eof = readError(bytes(0x81, 126, 0, push.length, text = push),
            bytes(0x81, 127, 0, 0, 0, 0, 0, 0, 0, push.length, text = push.replace('x', 'y')))
        assertTrue(eof is java.io.EOFException)
        // Only each publication's data string reaches the listener, in frame order.
        assertEquals(listOf("x", "y").map { it.repeat(200) }, List(2) { got.poll(10, SECONDS) })

        // 0x88 is a close frame; its payload holds the code 0x03E8 (1000) and then the reason,
        // both of which the exception message reports.
        val close = readError(bytes(0x88, 5, 0x03, 0xE8, text = "bye"))
        assertTrue(close is ConnectionCloseException)
        assertEquals("Sever closed connection: [1000] - bye", close.message)
        // Code 0x0BBD (3005) gives ServerDisconnectException, not ConnectionCloseException.
        assertTrue(readError(bytes(0x88, 2, 0x0B, 0xBD)) is ServerDisconnectException)
    }

    @Test
    fun pingIsAnsweredWithPongCarryingItsData() {
        val sent = ByteArrayOutputStream()
        // Writes go to this buffer instead of a socket, so the exact pong bytes can be compared.
        client.output = DataOutputStream(sent)
        // Work posted to the client's handler runs on this looper, which the test holds and then
        // releases.
        val looper = shadowOf(client.handler.looper)
        looper.pause()  // the next frame is read before the pong is written
        // 0x89 is a ping carrying "abc"; the text frame after it lets the reader go on before the
        // stream ends.
        readError(bytes(0x89, 3, text = "abc"), bytes(0x81, 8, text = "{\"id\":1}"))
        // Runs the pong write that the ping queued on the paused looper.
        looper.idle()
        looper.unPause()
        // The pong is masked as client frames must be: 0x83 is the mask bit plus length 3, then
        // four mask-key bytes and the ping's data.
        assertEquals(bytes(0x8A, 0x83, 0, 0, 0, 0, text = "abc").toList(), sent.toByteArray().toList())
    }

    /**
     * Request lines that serveOnce servers received, in the order they arrived.
     */
    private val requestLines = LinkedBlockingQueue<String>()

    /** Answers one handshake on loopback with [answer] and keeps the request line it got. */
    private fun serveOnce(answer: String): Int {
        // Port 0 lets the system choose a free port; a backlog of 1 fits the single connection.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // Serving runs on another thread so the caller's openSocket can connect and wait for the
        // answer.
        thread {
            server.accept().use { socket ->
                val reader = socket.getInputStream().bufferedReader()
                requestLines.add(reader.readLine())
                // Skips the headers up to the blank line that ends the request, then answers.
                while (reader.readLine().isNotEmpty()) continue
                socket.getOutputStream().write(answer.toByteArray())
            }
            // Closing the listener after its one connection means each call serves exactly once.
            server.close()
        }
        // The port is returned right after binding, before the thread accepts, so the caller can
        // build its URI.
        return server.localPort
    }

    @Test
    fun handshakeAsksForPathAndQueryAndRefusesBadAnswers() {
        val upgrade = "HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
        // An empty target still requests "/", and a path with a query is sent as written, %2F
        // included.
        val targets = listOf("", "/connection/websocket?format=json&next=%2Fa").map { target ->
            WebsocketUtils.openSocket(URI("ws://127.0.0.1:${serveOnce(upgrade + "Mvk06rdmAgKXtpxPyioaKttw864=\r\n\r\n")}$target")).close()
            // Waits up to 10 seconds for the request line that this target's server saw.
            requestLines.poll(10, SECONDS)
        }
        assertEquals(listOf("GET / HTTP/1.1", "GET /connection/websocket?format=json&next=%2Fa HTTP/1.1"), targets)

        // A wrong accept value, a refused upgrade, and an answer that is not HTTP.
        val answers = listOf(
            upgrade + "x=\r\n\r\n",
            "HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n",
            "hello\r\n\r\n"
        )
        // Only the first line of each error message is compared.
        val messages = answers.map { answer ->
            assertThrows(IOException::class.java) {
                WebsocketUtils.openSocket(URI("ws://127.0.0.1:${serveOnce(answer)}/"))
            }.message!!.lines().first()
        }
        assertEquals(listOf("Websocket magic check failed", "Upgrade failed", "Invalid handshake response received: hello"), messages)
    }
}
