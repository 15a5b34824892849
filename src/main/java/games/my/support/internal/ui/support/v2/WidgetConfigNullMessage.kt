/*
 * Supplies a lazy message reporting that the widget configuration is missing.
 */
package games.my.support.internal.ui.support.v2

internal object WidgetConfigNullMessage : () -> String {
    override fun invoke(): String = "WidgetConfig is null."
}
