/*
 * Chooses the result cache for an ad format. When settings hold a placement configuration for the
 * cache type, a shared base cache for that format and size is wrapped with the placement's max
 * size; otherwise the default instance cache from the service locator is returned. Base caches
 * live in the companion object and are built lazily on first use, so every factory instance, and
 * every call for the same format and size, shares one underlying cache. A feature toggle chooses
 * the storage implementation once for each base cache.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Native
import com.drabenex.xmediator.core.di.ServiceLocator
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdResult
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.infrastructure.repositories.SettingsRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles

class CacheFactory(
    instanceCachingConfigurationProvider: InstanceCachingConfigurationProvider,
) {

    fun selectCache(adCacheType: AdCacheType): InstanceCache {
        val config = SettingsRepository.instanceCachingSettings
        val placementConfig = config?.cacheConfigs?.get(adCacheType)
        // A missing settings object and a missing entry for this cache type both end up here.
        if (placementConfig == null) {
            return ServiceLocator.defaultInstanceCache.value
        }

        val baseCache = when (adCacheType) {
            is AdCacheType.FullScreenCacheType ->
                when (adCacheType.kind) {
                    AdCacheType.FullScreenKind.AppOpen -> appOpenCache.value
                    AdCacheType.FullScreenKind.Interstitial -> interstitialCache.value
                    AdCacheType.FullScreenKind.Rewarded -> rewardedCache.value
                }
            is AdCacheType.BannerCacheType ->
                when (adCacheType.size) {
                    // Mrec and Tablet get their own caches; every other banner size falls to the
                    // phone cache below.
                    Banner.Size.Mrec -> bannerMrecCache.value
                    Banner.Size.Tablet -> bannerTabletCache.value
                    else -> bannerPhoneCache.value
                }
            is AdCacheType.NativeCacheType ->
                when (adCacheType.size) {
                    Native.Size.COMPACT -> nativeCompactCache.value
                    Native.Size.STANDARD -> nativeStandardCache.value
                }
        }
        // A new wrapper is built on each call around the shared base cache, passing the
        // placement's maxSize along with the global caching config.
        return CachedInstanceCache(
            baseCache,
            ServiceLocator.instanceCachingConfig.value,
            placementConfig.maxSize
        )
    }

    /**
     * Holds one lazy base cache per format and size; Kotlin's lazy initializes each at most once
     * and is synchronized by default.
     */
    private companion object CacheProvider {

        val interstitialCache = lazy(::createInterstitialCache)

        val rewardedCache = lazy(::createRewardedCache)

        val appOpenCache = lazy(::createAppOpenCache)

        val bannerPhoneCache = lazy(::createBannerPhoneCache)

        val bannerTabletCache = lazy(::createBannerTabletCache)

        val bannerMrecCache = lazy(::createBannerMrecCache)

        val nativeCompactCache = lazy(::createNativeCompactCache)

        val nativeStandardCache = lazy(::createNativeStandardCache)

        /**
         * The toggle is read when a base cache is first accessed; from then on the lazy value
         * keeps whichever implementation was built, even if the toggle changes. The config name
         * becomes the cache's name.
         */
        private fun create(configName: String): ResultCache<out Comparable<*>> {
            return if (XMediatorToggles.isAdCacheReimplementationEnabled) {
                CopyOnWriteCache<AdResult>(configName)
            } else {
                SortedCache<AdResult>(configName)
            }
        }

        private fun createInterstitialCache(): ResultCache<out Comparable<*>> {
            return create("Interstitial_Config")
        }

        private fun createRewardedCache(): ResultCache<out Comparable<*>> {
            return create("Rewarded_Config")
        }

        private fun createAppOpenCache(): ResultCache<out Comparable<*>> {
            return create("AppOpen_Config")
        }

        private fun createBannerPhoneCache(): ResultCache<out Comparable<*>> {
            return create("BannerPhone_Config")
        }

        private fun createBannerTabletCache(): ResultCache<out Comparable<*>> {
            return create("BannerTablet_Config")
        }

        private fun createBannerMrecCache(): ResultCache<out Comparable<*>> {
            return create("BannerMrec_Config")
        }

        private fun createNativeCompactCache(): ResultCache<out Comparable<*>> {
            return create("Native_Compact_Config")
        }

        private fun createNativeStandardCache(): ResultCache<out Comparable<*>> {
            return create("Native_Standard_Config")
        }
    }
}
