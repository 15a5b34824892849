/*
 * Lazily builds a log message by putting a close-widget prefix before the given text.
 */
package games.my.support.internal.ui.support.v2

internal class CloseWidgetMessage(private val message: String) : () -> String {
    override fun invoke(): String = "Close widget: $message"
}
