/*
 * When invoked, returns log text for an event whose frame is missing.
 */
package app.websocket

import android.os.Message

class MissingFrameLog(val message: Message) : () -> String {
  override fun invoke() = "#onEvent couldn't find frame for event: ${message.what}"
}
