/*
 * Builds an activity error text lazily by prefixing the stored message.
 */
package activity

internal class ActivityErrorMessage(private val message: String) : () -> String {

    override fun invoke(): String {
        return "Activity error: $message"
    }
}
