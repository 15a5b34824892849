package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdResult
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache

/**
 * An instance cache over a shared store, holding at most maxSize results: adding past it drops the worst.
 */
internal class CachedInstanceCache(
    val base: ResultCache<out Comparable<*>>,
    private val config: InstanceCachingConfigurationProvider,
    private val maxSize: Int,
) : InstanceCache {

    override fun add(adResult: AdResult) {
        base.add(adResult)
        base.trimTo(maxSize)
    }

    override fun pollBest(): AdResult? = base.pollFirst() as AdResult?
}
