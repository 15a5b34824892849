/*
 * When invoked, returns log text naming a received control code byte.
 */
package app.websocket

class ControlCodeLog(val code: Byte) : () -> String {
  override fun invoke() = "Received control code: $code"
}
