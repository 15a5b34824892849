/*
 * Holds a log tag taken from the WidgetSession simple class name.
 */
package games.my.support.internal.ui.support.v2

internal object WidgetSessionTag {
    val TAG: String = WidgetSession::class.java.simpleName
}
