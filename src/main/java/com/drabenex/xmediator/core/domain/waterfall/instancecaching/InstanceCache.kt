package com.drabenex.xmediator.core.domain.waterfall.instancecaching

import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdResult

interface InstanceCache {
    fun add(adResult: AdResult)

    /**
     * Takes the best result out of the cache, or null when it is empty.
     */
    fun pollBest(): AdResult?
}
