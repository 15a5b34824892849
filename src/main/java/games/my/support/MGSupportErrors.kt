/*
 * Numeric error codes that MGException carries back to the caller.
 */
package games.my.support

enum class MGSupportErrors(val code: Int) {
    INTERNAL_ERROR(1),
    INVALID_PARAMS(2),
    WEB_VIEW_ERROR(3)
}
