/*
 * Runs CentrifugeClient against a local CentrifugeServer on a free port, signing in with a
 * provider that always gives the same credential. signIn connects and checks the first command the
 * server receives and the CONNECTED state. The tests then publish from the server and read
 * deliveries from got, read log lines under the MGSupport tag, or replace client.output to watch
 * or break writes. Timers are moved forward by idling the client's handler looper, while waitFor
 * polls in real time for work done on other threads. After each test, stop disconnects the client
 * and stops the server.
 */
package centrifuge

import app.websocket.ConnectionState
import app.websocket.FrameFactory
import centrifuge.server.CentrifugeServer
import games.my.support.provider.MGCentrifugeCredentialProvider
import games.my.support.provider.MGCentrifugeCredentialProvider.Credential
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URI
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class CentrifugeClientTest {
    /**
     * Port 0 picks a free port; the server gets the same token that the provider's credential
     * carries as its second value.
     */
    private val server = CentrifugeServer.start(0, "centrifuge-token")
    private val got = LinkedBlockingQueue<Any>()
    private val provider = object : MGCentrifugeCredentialProvider() {
        // Answers each credential request at once with the same request token and server token.
        override fun onRequested(callback: (Credential?) -> Unit) =
            callback(Credential("request-token", "centrifuge-token"))
    }
    private val centrifuge = CentrifugeClient(URI("ws://127.0.0.1:${server.port}/connection/websocket"), provider) {
        // Each delivery the listener gets is queued in got in the order it arrives.
        got.add(it)
    }
    private val client = centrifuge.client
    /**
     * Tests idle this looper to move the client's timers forward without waiting in real time.
     */
    private val looper = shadowOf(client.handler.looper)

    @After
    fun stop() {
        centrifuge.disconnect()
        server.stop()
    }

    private fun waitFor(condition: () -> Boolean) {
        // The deadline is 10 seconds in nanoseconds; the condition is checked every 10 ms, and a
        // miss throws IllegalStateException("timed out").
        val deadline = System.nanoTime() + 10_000_000_000L
        while (!condition()) {
            check(System.nanoTime() < deadline) { "timed out" }
            Thread.sleep(10)
        }
    }

    private fun signIn() {
        centrifuge.connect()
        // The server's first command must be connect, carrying the provider's request token under
        // data.request_token.
        val command = server.received.poll(10, SECONDS)!!.getJSONObject("connect")
        assertEquals("request-token", command.getJSONObject("data").getString("request_token"))
        assertEquals(ConnectionState.CONNECTED, client.state.get())
    }

    /**
     * All messages logged under the MGSupport tag, one per line, so a test can search them as one
     * string.
     */
    private fun logs() = ShadowLog.getLogsForTag("MGSupport").joinToString("\n") { it.msg }

    // The README example.
    @Test
    fun signsInAndReceivesPublications() {
        signIn()
        server.publish("hello")
        server.publish(JSONObject().put("text", "second"))
        // A string and a JSON object each arrive in the form they were published in.
        val received = List(2) { got.poll(10, SECONDS) }
        received.forEach { println("listener got: $it") }
        assertEquals("[hello, {\"text\":\"second\"}]", received.toString())
    }

    @Test
    fun deliversPushesInOrderAndAnswersPings() {
        signIn()
        // 40 publications in a row check that pushes keep their order.
        repeat(40) { server.publish(it) }
        server.ping()
        assertEquals((0 until 40).toList(), List(40) { got.poll(10, SECONDS) })
        // The client answers the server's ping with an empty JSON command, so the server receives
        // {}.
        assertEquals("{}", server.received.poll(10, SECONDS).toString())
        // Several replies in one payload, one per line.
        CentrifugeClient.handleFrame(centrifuge, "{\"push\":{\"pub\":{\"data\":1}}}\n{\"push\":{\"pub\":{\"data\":2}}}".toByteArray())
        // handleFrame splits the payload at the newline and delivers each reply's data, 1 and then
        // 2.
        assertEquals(listOf(1, 2), List(2) { got.poll(10, SECONDS) })
    }

    @Test
    fun pingsAfter20SecondsWithoutTraffic() {
        signIn()  // the connect command's write schedules the keepalive
        // 10 s after the connect no ping is due; a publication then arrives and is read.
        looper.idleFor(Duration.ofSeconds(10))
        server.publish("traffic")
        got.poll(10, SECONDS)
        looper.idleFor(Duration.ofSeconds(10))
        // This is 20 s after the connect but only 10 s after the publication, and no ping comes
        // within 300 ms, so received traffic restarts the count.
        assertNull(server.pings.poll(300, MILLISECONDS))
        looper.idleFor(Duration.ofSeconds(10))
        // Now 20 s have passed since the publication, and the server gets a ping.
        assertEquals("ping", server.pings.poll(10, SECONDS))
    }

    @Test
    fun disconnectsAndHearsServerClose() {
        signIn()
        // The server closes with code 3005 and the reason "go away".
        server.close(3005, "go away")
        // This client's URL: an earlier test's client may still log its own disconnect.
        waitFor { logs().contains("[Centrifuge] Disconnected from ${client.url}") }
        assertTrue(logs().contains("ServerDisconnectException: Sever closed connection: [3005] - go away"))
        assertTrue(client.socket!!.isClosed)
        assertEquals(ConnectionState.DISCONNECTED, client.state.get())
        // Clearing the log makes the next waitFor need the second disconnect's line rather than
        // the first one's.
        ShadowLog.clear()

        signIn()
        val written = ByteArrayOutputStream()
        val output = client.output!!
        // Copies the real output: every byte still goes to the socket and is also kept in written,
        // and flush is passed on so the frame is actually sent.
        client.output = DataOutputStream(object : OutputStream() {
            override fun write(b: Int) = output.write(b).also { written.write(b) }
            override fun flush() = output.flush()
        })
        // Disconnecting writes one close frame; 0x85 is the mask bit plus a 5-byte payload, two
        // code bytes and "bye".
        centrifuge.disconnect()
        waitFor { logs().contains("[Centrifuge] Disconnected from ${client.url}") }
        // The close frame: code 1001, reason "bye".
        assertEquals(listOf(0x88, 0x85, 0, 0, 0, 0, 3, 0xE9, 98, 121, 101), written.toByteArray().map { it.toInt() and 0xFF })
        assertTrue(client.socket!!.isClosed)
        assertEquals(ConnectionState.DISCONNECTED, client.state.get())
    }

    @Test
    fun reconnectsAfterFailedWriteAndWhenScheduled() {
        signIn()
        // From here every write fails with IOException, as it would on a broken connection.
        client.output = DataOutputStream(object : OutputStream() {
            override fun write(b: Int) = throw IOException("broken pipe")
        })
        // Posting a frame makes the client attempt a write, and that write fails.
        client.postFrame(3, FrameFactory.textFrame(JSONObject()))
        // Waits until the client's handler holds a message with what 2, queued after the failed
        // write.
        waitFor { client.handler.hasMessages(2) }
        assertEquals(ConnectionState.RECONNECTING, client.state.get())
        // Five seconds of looper time are enough for the reconnect to run; the server then sees a
        // new connect.
        looper.idleFor(Duration.ofSeconds(5))
        assertTrue(server.received.poll(10, SECONDS)!!.has("connect"))
        Thread.sleep(300)  // the old socket's reader must not disconnect the new one
        assertEquals(ConnectionState.CONNECTED, client.state.get())

        // A scheduled reconnect first drops the connection, leaving it DISCONNECTED with the
        // socket closed.
        client.scheduleReconnect()
        waitFor { client.state.get() == ConnectionState.DISCONNECTED && client.socket!!.isClosed }
        // Within 2 s of looper time it connects again.
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(server.received.poll(10, SECONDS)!!.has("connect"))
        assertEquals(ConnectionState.CONNECTED, client.state.get())
    }
}
