/*
 * Keeps one websocket connection to url open. connect opens and handshakes a socket, starts a
 * reader thread, sets the state to CONNECTED and then tells the listener on another thread.
 * readLoop parses each incoming frame header, queues pongs for pings, and hands data payloads to
 * CentrifugeClient. It stops only by interrupt or by throwing. Outgoing frames are not written
 * here: postFrame queues them as messages for the handler on the "WSS" HandlerThread. The state
 * AtomicReference and the @Synchronized connect, disconnect and scheduleReconnect let only one
 * disconnect per connection do the teardown.
 */
package app.websocket

import android.os.HandlerThread
import android.os.SystemClock

import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.net.URI
import java.util.concurrent.atomic.AtomicReference

import kotlin.concurrent.thread

import centrifuge.CentrifugeClient
import centrifuge.ClientListener
import app.tickets.Logger
import util.Threads
import util.obtainAsyncMessage

class WebSocketClient(val url: URI, builder: ConnectionBuilder = ConnectionBuilder()) {
    /**
     * Assigned by connect and read from other threads, hence volatile.
     */
    @Volatile
    var socket: Socket? = null
    /**
     * Buffered stream over the current socket. closeSocket closes this field whatever socket it is
     * passed.
     */
    var output: DataOutputStream? = null
    var listener: ClientListener? = null
    /**
     * Thread reading the current socket. closeSocket clears it and interrupts it.
     */
    var readThread: Thread? = null

    /**
     * Elapsed-realtime millis of the last frame header read. The reader thread writes it, so it is
     * volatile.
     */
    @Volatile
    var lastReadTime: Long = 0L

    /**
     * Only DISCONNECTED and CONNECTED are set in this class. disconnect moves to DISCONNECTED by
     * compare-and-set, so only one caller wins.
     */
    val state = AtomicReference(ConnectionState.DISCONNECTED)
    /**
     * Started at construction. Its looper runs everything posted to handler, including queued
     * frames and reconnect tasks.
     */
    private val handlerThread = HandlerThread("WSS").apply {
        start()
    }

    val handler = MessageHandler(handlerThread.looper, EventHandler(this))

    /**
     * disconnect must run first because it clears the handler queue; a ReconnectTask posted before
     * it would be removed. The retry comes after 2000 ms, and only while the handler thread is
     * alive, since a dead looper could not run it.
     */
    @Synchronized
    fun scheduleReconnect() {
        disconnect(null)
        if (handlerThread.isAlive) {
            handler.postDelayed(ReconnectTask(this), 2000L)
        }
    }

    @Synchronized
    fun connect() {
        Logger.log("WSS", ConnectingLog(this))
        // The previous socket and reader are torn down before a new connection is opened.
        closeSocket(socket)
        val socket = try {
            // socket and output are assigned only after openSocket returns a handshaken socket.
            // The 30000 ms soTimeout ends a blocked read on a silent server with
            // SocketTimeoutException.
            WebsocketUtils.openSocket(url).apply {
                soTimeout = 30000
                this@WebSocketClient.socket = this
                this@WebSocketClient.output = DataOutputStream(BufferedOutputStream(getOutputStream()))
            }
        } catch (throwable: Throwable) {
            Logger.log("WSS", throwable) {
                "Socket connection creation failed, cause: ${throwable.message}"
            }
            // this.socket is the new socket only if getOutputStream failed after it was assigned;
            // otherwise it is the previous, already closed one. The listener gets the cause either
            // way.
            state.set(ConnectionState.DISCONNECTED)
            try {
                this.socket?.close()
            } catch (ignore: Throwable) {
            }
            listener?.onDisconnect(this, throwable)
            return
        }
        // Reset before the reader starts, so idle time counts from this connection, not from 0 or
        // an earlier one.
        lastReadTime = SystemClock.elapsedRealtime()

        val readThread = try {
            // thread() starts the reader at once. The state turns CONNECTED only after the thread
            // exists, so a failed start leaves DISCONNECTED.
            thread(block = SocketReaderTask(socket, this))
        } catch (throwable: Throwable) {
            Logger.log("WSS", throwable) {
                "Socket reader creation error, cause: ${throwable.message}"
            }
            state.set(ConnectionState.DISCONNECTED)
            try {
                socket.close()
            } catch (ignore: Throwable) {
            }
            listener?.onDisconnect(this, throwable)
            return
        }
        this.readThread = readThread
        state.set(ConnectionState.CONNECTED)
        // onConnect runs outside this synchronized method. Its exceptions are logged and do not
        // fail connect.
        Threads.execute(false) {
            try {
                listener?.onConnect(this@WebSocketClient)
            } catch (throwable: Throwable) {
                Logger.log("WSS", throwable, ConnectedListenerErrorLog(throwable))
            }
        }
    }

    /**
     * Runs on the reader thread. frameData is an 8-byte scratch buffer reused for headers,
     * extended lengths and close codes; it grows only for a close reason longer than 8 bytes.
     */
    @Throws(IOException::class)
    fun readLoop(socketInput: InputStream) {
        var frameData = ByteArray(8)
        while (!Thread.interrupted()) {
            // Every frame starts with a 2-byte header; getting fewer bytes means the stream ended
            // mid-frame.
            val read = WebsocketUtils.readFully(socketInput, frameData, 0, 2)
            if (read != 2) {
                throw EOFException()
            }
            // Updated on every header, so any frame, pings included, counts as activity.
            lastReadTime = SystemClock.elapsedRealtime()

            // First byte: 0x40, 0x20 and 0x10 are reserved flags and the low 4 bits are the
            // opcode. Second byte: the mask bit and a 7-bit length.
            val intFrameData0 = frameData[0].toInt()
            val rsv1 = intFrameData0 and 0x40 != 0
            val rsv2 = intFrameData0 and 0x20 != 0
            val rsv3 = intFrameData0 and 0x10 != 0
            val code = intFrameData0 and 0xf
            val intFrameData1 = frameData[1].toInt()
            val masked = intFrameData1 and 0x80 != 0
            var length = intFrameData1 and 0x80.inv()
            // Server frames must be unmasked, and the handshake requests no extensions, so any of
            // these bits is rejected.
            if (masked || rsv1 || rsv2 || rsv3) {
                throw ProtocolException("Corrupt data received from server")
            }

            Logger.log("WSS", ControlCodeLog(code.toByte()))

            var data = WebsocketUtils.EMPTY_BYTES
            // Opcodes 8 and above are control frames, whose payload is capped at 125 bytes.
            val control = code >= 8
            if (control) {
                if (length > 125 || length < 0) {
                    throw IOException("Control frame exceeds allowed size")
                }
                if (code == FrameType.PING.code) {
                    // Not frameData: the next header is read into it before the pong is written.
                    val destination = ByteArray(length)
                    val read = WebsocketUtils.readFully(socketInput, destination, 0, length)
                    if (read < length) {
                        throw EOFException("Couldn't read payload for ping message")
                    }

                    // what 3 queues the pong for the handler thread, and the loop moves straight
                    // on to the next header.
                    postFrame(3, WebsocketFrame(FrameType.PONG, destination, length))
                    continue
                }
                // An optional 2-byte close code comes first. It is read into frameData[1..2] with
                // frameData[0] zeroed, so the 3-byte BigInteger stays non-negative: bytes 0x80
                // 0x00 give 32768, not -32768.
                if (code == FrameType.CONNECTION_CLOSE.code) {
                    var reason = 0
                    if (length >= 2) {
                        length -= 2
                        val skipped = WebsocketUtils.readFully(socketInput, frameData, 1, 2)
                        if (skipped != 2) {
                            throw EOFException()
                        }
                        frameData[0] = 0
                        reason = WebsocketUtils.toBigInteger(3, frameData).toInt()
                    }
                    // The rest of the payload is the reason text.
                    if (length > 0) {
                        if (length > frameData.size) {
                            frameData = ByteArray(length)
                        }
                        val payloadRead = WebsocketUtils.readFully(socketInput, frameData, 0, length)
                        if (payloadRead < length) {
                            throw ConnectionCloseException("Couldn't read payload for close message")
                        }
                        data = frameData.copyOf(length)
                    }
                    val message = "Sever closed connection: [$reason] - ${data.toString(Charsets.UTF_8)}"

                    // A close frame always ends the loop. Both types are SocketExceptions, so
                    // either ends the reader the way a dropped socket does.
                    throw if (reason == 3005) {
                        ServerDisconnectException(message)
                    } else {
                        ConnectionCloseException(message)
                    }
                }
            }
            // For extended lengths, 126 reads a 2-byte unsigned length (0x01 0x2C gives 300) and
            // 127 reads 8 bytes. Control frames never reach these branches because their length
            // was capped at 125.
            when (length) {
                126 -> {
                    val skipped = WebsocketUtils.readFully(socketInput, frameData, 1, 2)
                    if (skipped != 2) {
                        throw EOFException()
                    }
                    frameData[0] = 0
                    length = WebsocketUtils.toBigInteger(3, frameData).toInt()
                }
                127 -> {
                    val skipped = WebsocketUtils.readFully(socketInput, frameData, 0, 8)
                    if (skipped != 8) {
                        throw EOFException()
                    }
                    // The 8 bytes are read as signed. Values with the top bit set or above
                    // Int.MAX_VALUE are rejected because the payload array is Int-sized.
                    val size = WebsocketUtils.toBigInteger(8, frameData).toLong()
                    if (size < 0L || size > Int.MAX_VALUE.toLong()) {
                        throw ProtocolException("Invalid frame length received: $size")
                    }
                    length = size.toInt()
                }
            }
            // The remaining control frames (pong and any other opcode from 8 up) are discarded by
            // skipping their payload.
            if (control) {
                var toSkip = length.toLong()
                while (toSkip > 0L) {
                    val skipped = socketInput.skip(toSkip)
                    if (skipped <= 0L || skipped > toSkip) {
                        // skip may return 0 before the end of the stream, so reading one byte
                        // tells a stall from EOF.
                        if (skipped == 0L) {
                            if (socketInput.read() != -1) {
                                toSkip--
                                continue
                            }
                            throw EOFException()
                        }
                        throw ProtocolException("Unable to skip exactly")
                    }
                    toSkip -= skipped
                }
                continue
            }
            Logger.log("WSS", ReceivedFrameLog)
            // Every data opcode, continuation included, is delivered as one whole payload; frames
            // are not joined.
            val payload = ByteArray(length)
            val messageRead = WebsocketUtils.readFully(socketInput, payload, 0, length)
            if (messageRead < length) {
                throw EOFException("Couldn't read message")
            }
            // The single thread keeps the frames in the order they were read.
            Threads.execute(true) {
                try {
                    // The listener is read when the task runs, not when the frame arrived.
                    listener?.let { listener ->
                        CentrifugeClient.handleFrame(listener.owner, payload)
                    }
                } catch (throwable: Throwable) {
                    Logger.log("WSS", throwable, DataReceivedErrorLog(throwable))
                }
            }
        }
    }

    /**
     * Calling it again is harmless: the compare-and-set loop returns at once if the state is
     * already DISCONNECTED and lets exactly one caller continue. All pending handler messages,
     * pongs and reconnects among them, are dropped first. An unusable socket is closed and the
     * listener is told directly. A live socket instead gets a close frame queued as what 5, and
     * this method does no further closing or notifying.
     */
    @Synchronized
    fun disconnect(e: Throwable?) {
        while (true) {
            val state = state.get()
            if (state == ConnectionState.DISCONNECTED) {
                return
            }
            if (this.state.compareAndSet(state, ConnectionState.DISCONNECTED)) {
                break
            }
        }

        handler.removeCallbacksAndMessages(null)
        val socket = socket
        if (socket == null || socket.isClosed || !socket.isConnected) {
            closeSocket(this.socket)
            listener?.onDisconnect(this, e)
        } else {
            val payloadBytes = byteArrayOf(0x3, 0xE9.toByte(), 0x62, 0x79, 0x65)
            postFrame(5, WebsocketFrame(FrameType.CONNECTION_CLOSE, payloadBytes, 5))
        }
    }

    /**
     * Only queues the frame; it is handled later on the handler thread according to what. A
     * failure to queue is logged, not thrown.
     */
    fun postFrame(what: Int, frame: WebsocketFrame) {
        try {
            handler.sendMessage(obtainAsyncMessage(handler, what, frame))
        } catch (throwable: Throwable) {
            Logger.log("WSS", throwable, SendFrameFailureLog(throwable))
        }
    }

    /**
     * Closes output, then the socket, then interrupts the reader. Closing the socket is what
     * unblocks a read in progress, since socket stream reads ignore interrupts. The interrupt
     * stops readLoop at its next header check. readThread is cleared first, so a second call won't
     * interrupt it again.
     */
    fun closeSocket(socket: Socket?) {
        try {
            output?.close()
        } catch (ignore: Throwable) {
        }
        try {
            socket?.close()
        } catch (ignore: Throwable) {
        }
        val readThread = readThread
        if (readThread != null) {
            this.readThread = null
            if (!readThread.isInterrupted && readThread.isAlive) {
                try {
                    readThread.interrupt()
                } catch (e: Exception) {
                    Logger.log("WSS", e, StopReadFailureLog(e))
                }
            }
        }
    }
}
