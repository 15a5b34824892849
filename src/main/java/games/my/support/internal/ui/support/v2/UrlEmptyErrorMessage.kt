/*
 * Supplies a lazy message for a URL that is null or empty.
 */
package games.my.support.internal.ui.support.v2

internal object UrlEmptyErrorMessage : () -> String {
    override fun invoke(): String = "Url cannot be null or empty"
}
