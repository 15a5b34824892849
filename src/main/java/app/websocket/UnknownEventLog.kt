/*
 * When invoked, returns log text naming an unrecognized event code.
 */
package app.websocket

import android.os.Message

class UnknownEventLog(val message: Message) : () -> String {
  override fun invoke() = "#onEvent unknown event: ${message.what}"
}
