/*
 * Supplies the fixed log prefix for a timer task that threw.
 */
package util

internal object RunFailedMessage : () -> String {
    override fun invoke(): String {
        return "Run failed, cause: "
    }
}
