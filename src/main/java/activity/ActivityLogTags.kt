/*
 * Holds a single compile-time constant tag string for activity log output.
 */
package activity

internal object ActivityLogTags {
    const val TAG = "MyGamesSupportActivity"
}
