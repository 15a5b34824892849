/*
 * Supplies the fixed log prefix for a failed permission check.
 */
package util

internal object PermissionCheckErrorMessage : () -> String {
    override fun invoke(): String {
        return "#checkSelfPermission failed, cause: "
    }
}
