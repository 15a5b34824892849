/*
 * Holds one process-wide switch, off by default, that any thread can read.
 */
package com.drabenex.xmediator.core.utils

object XMediatorToggles {
    @Volatile
    var isAdCacheReimplementationEnabled: Boolean = false
}
