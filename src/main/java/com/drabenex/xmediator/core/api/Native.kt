/*
 * Native ad sizes; AdCacheType.NativeCacheType wraps one of them to pick an instance cache.
 */
package com.drabenex.xmediator.core.api

class Native {
    enum class Size { COMPACT, STANDARD }
}
