/*
 * Opens websocket connections and supplies the byte helpers used by the reader. openSocket
 * connects a plain or TLS socket, writes an HTTP upgrade request and reads the response header
 * byte by byte. It returns the socket only on status 101 with the expected upgrade headers; on any
 * failure it closes the socket and rethrows. toBigInteger decodes big-endian length and close-code
 * bytes, and readFully blocks until the requested count arrives or the stream ends.
 */
package app.websocket

import android.os.Build

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.Scanner
import java.util.regex.Pattern

import javax.net.ssl.SSLSocketFactory

import kotlin.text.Regex

object WebsocketUtils {
    val EMPTY_BYTES = ByteArray(0)
    @Throws(IOException::class)
    fun openSocket(url: URI): Socket {
        val socket: Socket
        val port: Int
        // The port defaults to 80 for ws and to 443 for wss when the URI has none (-1).
        if (url.scheme == "ws") {
            socket = Socket()
            port = if (url.port != -1) url.port else 80
        } else if (url.scheme == "wss") {
            socket = SSLSocketFactory.getDefault().createSocket()
            port = if (url.port != -1) url.port else 443
        } else {
            throw IllegalArgumentException("Unsupported websocket protocol: ${url.scheme}")
        }

        try {
            // 30 s connect timeout; tcpNoDelay sends small frames without delay; soTimeout bounds
            // each read.
            socket.connect(InetSocketAddress(url.host, port), 30000)
            socket.tcpNoDelay = true
            socket.soTimeout = 30000
            val input = socket.getInputStream()
            val output = socket.getOutputStream()

            // An empty raw path becomes "/", and the raw query is appended after "?" when present.
            val data = "GET ${url.rawPath.ifEmpty { "/" }}${url.rawQuery?.let { "?$it" } ?: ""} HTTP/1.1\r\n" +
                "Host: ${url.authority}\r\n" +
                "Origin: ${url.scheme}://${url.host}\r\n" +
                "Upgrade: websocket\r\n" +
                "Connection: Upgrade\r\n" +
                "Sec-WebSocket-Version: 13\r\n" +
                "Sec-WebSocket-Key: ICAgICAgdGVzdCAgICAgIA==\r\n" +
                "\r\n"
            output.write(data.toByteArray(StandardCharsets.US_ASCII))
            output.flush()

            // Reads one byte at a time so nothing past the blank line is consumed, since those
            // bytes belong to the first frame. Gives up after 131072 header bytes.
            var size = 0
            val buffer = ByteArrayOutputStream()
            var eols = 0
            var previous = -1
            while (eols < 2) {
                if (size > 131072) {
                    throw ProtocolException("Header size limit exceeded: $size+")
                }
                val read = input.read()
                if (read == -1) {
                    throw EOFException()
                }
                buffer.write(read)

                // eols counts consecutive CRLFs, and an LF followed by anything but CR resets it,
                // so only an empty line ends the loop. For example, "Upgrade\r\n\r\n" reaches 1 at
                // the first LF and 2 at the last.
                if (previous == 0x0d && read == 0x0a) {
                    eols++
                }
                if (previous == 0x0a && read != 0x0d) {
                    eols = 0
                }
                size++
                previous = read
            }
            // Needs a status line with a reason phrase and at least one header line; group 1 is
            // the status code and group 2 the header block.
            val pattern = Pattern.compile("HTTP/1.\\d (\\d+) .+\r\n((.+\r\n)+)\r\n")
            val headerString = String(buffer.toByteArray(), StandardCharsets.ISO_8859_1)
            val matcher = pattern.matcher(headerString)
            if (!matcher.matches()) {
                throw ProtocolException("Invalid handshake response received: $headerString")
            }
            val codeData = checkNotNull(matcher.group(1))
            val headersText = checkNotNull(matcher.group(2))
            val code = codeData.toInt()
            val headersData = headersText.split(Regex("\r\n")).dropLastWhile {
                it.isEmpty()
            }
            // Names are lowercased for lookup and values trimmed, and a repeated header keeps its
            // last value. A line without ':' makes substring throw, which the catch turns into a
            // closed socket.
            val headers = linkedMapOf<String, String>()
            for (headerData in headersData) {
                val i = headerData.indexOf(':')
                headers += headerData
                    .substring(0, i).lowercase(Locale.ROOT) to headerData.substring(i + 1).trim { it <= ' ' }
            }
            val okStatus = code == 101
            val okWebsocketKey = headers["upgrade"].isNullOrEmpty().not() &&
                headers["connection"].isNullOrEmpty().not() &&
                headers["sec-websocket-accept"].isNullOrEmpty().not()

            // The Sec-WebSocket-Accept value must also equal a fixed string.
            if (okStatus && okWebsocketKey) {
                val okMagic = headers["sec-websocket-accept"] == "Mvk06rdmAgKXtpxPyioaKttw864="
                if (!okMagic) {
                    throw ProtocolException("Websocket magic check failed")
                }
                if (socket.isInputShutdown || socket.isOutputShutdown) {
                    throw IOException("websocket connection failed (socket shutdown)")
                }

                return socket
            }

            // On rejection, the rest of the response is scanned (horizon 131072) for error text,
            // which is cut to 100 characters, or '' if none is found.
            val openFailureResponse = Scanner(BufferedInputStream(socket.getInputStream()))
                .useDelimiter("\\A")
                .findWithinHorizon("(.+)$", 131072) ?: "''"
            val message = """
                     Upgrade failed
                     code: $code
                     headers: $headers
                     error: ${openFailureResponse.substring(0, openFailureResponse.length.coerceAtMost(100))}
                    """.trimIndent()
            throw IOException(message)
        } catch (throwable: Throwable) {
            try {
                socket.close()
            } catch (ignore: Throwable) {
            }
            throw throwable
        }
    }

    /**
     * Two's-complement big-endian value of the first length bytes of buf; callers zero a leading
     * byte when they need it unsigned. API 33+ uses the offset constructor and avoids the copy.
     */
    fun toBigInteger(length: Int, buf: ByteArray): BigInteger {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BigInteger(buf, 0, length)
        } else {
            BigInteger(buf.copyOfRange(0, length))
        }
    }

    /**
     * Loops because one read may return fewer bytes than asked. Returns the count read, which
     * equals len unless the stream ended first; callers check this. len 0 returns 0 at once. On a
     * socket with soTimeout, a stall throws SocketTimeoutException rather than returning short.
     */
    @Throws(IOException::class)
    fun readFully(s: InputStream, b: ByteArray, offset: Int, len: Int): Int {
        var n = 0
        while (n < len) {
            val count = s.read(b, offset + n, len - n)
            if (count < 0) {
                break
            }
            n += count
        }
        return n
    }
}
