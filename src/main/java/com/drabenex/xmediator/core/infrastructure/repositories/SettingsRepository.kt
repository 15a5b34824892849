/*
 * Holds process-wide instance caching settings, a maximum size for each AdCacheType, in a volatile
 * field that any thread may read or replace.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdCacheType

object SettingsRepository {
    /**
     * Null until settings with instance caching arrive.
     */
    @Volatile
    var instanceCachingSettings: InstanceCachingSettings? = null
}

data class InstanceCachingSettings(val cacheConfigs: Map<AdCacheType, CacheConfig>)

data class CacheConfig(val maxSize: Int)
