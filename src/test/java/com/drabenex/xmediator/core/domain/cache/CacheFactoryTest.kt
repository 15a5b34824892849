/*
 * Checks how CacheFactory picks an instance cache for an ad type from the global caching settings
 * and the reimplementation toggle. Settings and toggle are process-wide, so each test saves them
 * when it is built and restores them afterwards. Types without a configured cap fall back to the
 * shared default cache. Capped types get a store reached through CachedInstanceCache, and a store
 * keeps the kind it was first made with.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.di.ServiceLocator
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdCacheType.FullScreenCacheType
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdCacheType.FullScreenKind
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdResult
import com.drabenex.xmediator.core.infrastructure.repositories.CacheConfig
import com.drabenex.xmediator.core.infrastructure.repositories.InstanceCachingSettings
import com.drabenex.xmediator.core.infrastructure.repositories.SettingsRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

// The stores are process-wide and made once, so each test uses ad types no other test touches.
class CacheFactoryTest {
    /**
     * JUnit builds a new instance before each test body runs, so restore() puts back whatever
     * earlier code had set.
     */
    private val savedSettings = SettingsRepository.instanceCachingSettings
    private val savedToggle = XMediatorToggles.isAdCacheReimplementationEnabled

    @After
    fun restore() {
        SettingsRepository.instanceCachingSettings = savedSettings
        XMediatorToggles.isAdCacheReimplementationEnabled = savedToggle
    }

    /**
     * Replaces the whole settings object, so a type left out of the pairs has no cap entry at all.
     */
    private fun settings(vararg caps: Pair<AdCacheType, Int>) {
        SettingsRepository.instanceCachingSettings =
            InstanceCachingSettings(caps.associate { (type, max) -> type to CacheConfig(max) })
    }

    /**
     * Each call builds a new factory, so anything a test sees twice is held outside any one
     * factory.
     */
    private fun factory() = CacheFactory(ServiceLocator.instanceCachingConfig.value)

    /**
     * Unwraps the capped wrapper to the store beneath it; the store's class shows which
     * implementation was chosen.
     */
    private fun store(type: AdCacheType) = (factory().selectCache(type) as CachedInstanceCache).base

    @Test
    fun defaultCacheWithoutEntry_cappedSharedStoreWithOne() {
        val interstitial = FullScreenCacheType(FullScreenKind.Interstitial)
        // With no settings at all, even interstitial gets the default cache instance.
        SettingsRepository.instanceCachingSettings = null
        assertSame(ServiceLocator.defaultInstanceCache.value, factory().selectCache(interstitial))
        settings(interstitial to 2)
        assertSame(
            ServiceLocator.defaultInstanceCache.value,
            factory().selectCache(FullScreenCacheType(FullScreenKind.Rewarded))
        )

        // The cap is 2, so adding 1, 3 and 2 keeps only the best two; polling then yields 3, then
        // 2, then null once the store is empty.
        val cache = factory().selectCache(interstitial)
        listOf(1f, 3f, 2f).forEach { cache.add(AdResult(it)) }
        // A new factory reaches the same store, because it returns what the first factory's cache
        // stored.
        val sameStore = factory().selectCache(interstitial)
        assertEquals(listOf(AdResult(3f), AdResult(2f), null), List(3) { sameStore.pollBest() })
    }

    @Test
    fun storeKindFollowsToggleOnlyWhenStoreIsFirstMade() {
        val appOpen = FullScreenCacheType(FullScreenKind.AppOpen)
        val rewarded = FullScreenCacheType(FullScreenKind.Rewarded)
        settings(appOpen to 1, rewarded to 1)
        XMediatorToggles.isAdCacheReimplementationEnabled = true
        // The first use happens with the toggle on, so this makes a CopyOnWriteCache; turning the
        // toggle off later does not rebuild the store.
        assertTrue(store(appOpen) is CopyOnWriteCache<*>)
        XMediatorToggles.isAdCacheReimplementationEnabled = false
        assertTrue(store(appOpen) is CopyOnWriteCache<*>)
        // Rewarded is first asked for with the toggle off, so it gets a SortedCache and keeps it
        // after the toggle is turned on.
        assertTrue(store(rewarded) is SortedCache<*>)
        XMediatorToggles.isAdCacheReimplementationEnabled = true
        assertTrue(store(rewarded) is SortedCache<*>)
    }

    @Test
    fun bannerSizesOtherThanMrecAndTabletShareThePhoneStore() {
        val types = Banner.Size.entries.map { AdCacheType.BannerCacheType(it) }
        // Every banner size gets cap 3, so every size is given a store.
        settings(*types.map { it to 3 }.toTypedArray())
        val stores = types.associate { it.size to store(it) }
        assertSame(stores[Banner.Size.Phone], stores[Banner.Size.LargePhone])
        // There are three distinct stores: the one the phone sizes share, plus one each for MREC
        // and tablet.
        assertEquals(3, stores.values.toSet().size)
    }
}
