package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.cache.CachedInstanceCache
import com.drabenex.xmediator.core.domain.cache.InstanceCachingConfigurationProvider
import com.drabenex.xmediator.core.domain.cache.SortedCache
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdResult
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache

object ServiceLocator {
    val instanceCachingConfig: Lazy<InstanceCachingConfigurationProvider> =
        lazy { object : InstanceCachingConfigurationProvider {} }

    /**
     * The cache for ad types that have no entry in the instance caching settings: one store, no cap.
     */
    val defaultInstanceCache: Lazy<InstanceCache> = lazy {
        CachedInstanceCache(SortedCache<AdResult>("Default_Config"), instanceCachingConfig.value, Int.MAX_VALUE)
    }
}
