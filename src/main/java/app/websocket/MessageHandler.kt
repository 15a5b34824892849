/*
 * Handler that passes every message, on the given looper's thread, to the EventHandler.
 */
package app.websocket

import android.os.Handler
import android.os.Looper
import android.os.Message

class MessageHandler(
    looper: Looper,
    private val listener: EventHandler
) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        listener.invoke(msg)
    }
}
