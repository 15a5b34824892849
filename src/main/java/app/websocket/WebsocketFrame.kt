/*
 * Writes one outgoing frame to a DataOutputStream: a header byte with the final-frame bit, the
 * length in the shortest 7-bit, 16-bit or 64-bit form, a 4-byte mask key, then the first length
 * bytes of payload, flushed at once.
 */
package app.websocket

import java.io.DataOutputStream
import java.io.IOException

class WebsocketFrame(
    val opcode: FrameType,
    val payload: ByteArray,
    val length: Int
) {
    @Throws(IOException::class)
    fun write(output: DataOutputStream) {
        output.write(0x80 or opcode.code)

        val mask = 0x80

        val len = when {
            length <= 125 -> length.toByte().toInt()
            length <= 65_535 -> 126
            else -> 127
        }
        var lengthDataSize = 1
        if (len == 126) {
            lengthDataSize = 2
        } else if (len == 127) {
            lengthDataSize = 8
        }
        val lengthBuffer = ByteArray(lengthDataSize)
        var i = 0
        while (i < lengthDataSize) {
            // big-endian length; shifted as Long so the 8-byte form stays correct
            lengthBuffer[i] = (length.toLong() ushr (lengthDataSize * 8 - 8 - i * 8)).toByte()
            i++
        }
        // Example: length 300 gives len 126 and the buffer 0x01 0x2C, so it writes 0xFE (the -2,
        // which is 126 plus the 0x80 mask bit) and then those bytes. Length 100 writes 100 or 0x80
        // = 0xE4.
        when (len) {
            126 -> {
                output.write(-2)
                output.write(lengthBuffer)
            }
            127 -> {
                output.write(-1)
                output.write(lengthBuffer)
            }
            else -> {
                output.write(lengthBuffer[0].toInt() or mask)
            }
        }
        output.writeInt(0)   //mask
        output.write(payload, 0, length)
        output.flush()
    }

    override fun toString(): String {
        // Only text payloads are decoded; other payloads are kept out of logs.
        val payload = if (opcode == FrameType.TEXT) {
            payload.toString(Charsets.UTF_8)
        } else {
            "omitted"
        }
        return "WebsocketFrame(opcode=$opcode, payload=$payload, length=$length)"
    }
}
