/*
 * When invoked, returns log text reporting a failed send of a websocket frame.
 */
package app.websocket

import java.io.IOException

class SendFailureLog(val exception: IOException) : () -> String {
  override fun invoke() = "failed to send websocket message, cause: ${exception.message}"
}
