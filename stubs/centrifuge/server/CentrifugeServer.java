// Stand-in for the Centrifugo server behind the support widget's live socket (the real one can't be had).
// A small WebSocket server on loopback (Java-WebSocket does the WebSocket part) speaking the part of the
// Centrifuge JSON protocol that centrifuge.CentrifugeClient uses: it answers the connect command with a
// client id when the token is the one it was given and otherwise replies with an error and closes (3500);
// it publishes data to signed-in clients as pushes, sends its "{}" ping, and closes with a given code.
package centrifuge.server;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class CentrifugeServer extends WebSocketServer {
    /** Every JSON message clients sent, in order (connect commands, answers to the "{}" ping). */
    public final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    /** Payloads of the WebSocket PING frames clients sent (each is answered with a PONG). */
    public final BlockingQueue<String> pings = new LinkedBlockingQueue<>();

    private final String token;
    private final Set<WebSocket> signedIn = ConcurrentHashMap.newKeySet();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    private CentrifugeServer(int port, String token) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.token = token;
        setReuseAddr(true);
        // No pings of its own: a test decides when the server pings.
        setConnectionLostTimeout(0);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port, see getPort()) that accepts this token. */
    public static CentrifugeServer start(int port, String token) throws Exception {
        CentrifugeServer server = new CentrifugeServer(port, token);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("Server did not start");
        }
        if (server.startError != null) {
            throw server.startError;
        }
        return server;
    }

    /** Sends data to every signed-in client as a publication of the "support" channel. */
    public void publish(Object data) throws JSONException {
        JSONObject pub = new JSONObject().put("data", data);
        String push = new JSONObject()
                .put("push", new JSONObject().put("channel", "support").put("pub", pub))
                .toString();
        for (WebSocket connection : signedIn) {
            connection.send(push);
        }
    }

    /** Sends the server's ping, an empty JSON object, to every signed-in client. */
    public void ping() {
        for (WebSocket connection : signedIn) {
            connection.send("{}");
        }
    }

    /** Sends a close frame with this code to every client. */
    public void close(int code, String reason) {
        for (WebSocket connection : getConnections()) {
            connection.close(code, reason);
        }
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        try {
            JSONObject command = new JSONObject(message);
            JSONObject connect = command.optJSONObject("connect");
            if (connect != null) {
                JSONObject reply = new JSONObject().put("id", command.optLong("id"));
                if (token.equals(connect.optString("token"))) {
                    signedIn.add(connection);
                    connection.send(reply.put("connect", new JSONObject()
                            .put("client", UUID.randomUUID().toString())
                            .put("version", "stand-in")).toString());
                } else {
                    connection.send(reply.put("error", new JSONObject()
                            .put("code", 109)
                            .put("message", "invalid token")).toString());
                    connection.close(3500, "invalid token");
                }
            }
            received.add(command);
        } catch (JSONException e) {
            connection.close(3501, "bad request");
        }
    }

    @Override
    public void onWebsocketPing(WebSocket connection, Framedata frame) {
        byte[] payload = new byte[frame.getPayloadData().remaining()];
        frame.getPayloadData().duplicate().get(payload);
        pings.add(new String(payload));
        super.onWebsocketPing(connection, frame);
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        signedIn.remove(connection);
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
    }

    @Override
    public void onError(WebSocket connection, Exception e) {
        if (connection == null) {
            startError = e;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
