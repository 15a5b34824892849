package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Native

/**
 * Which instance cache an ad goes to. Cases are data classes so that equal types are equal map keys.
 */
sealed class AdCacheType {
    enum class FullScreenKind { AppOpen, Interstitial, Rewarded }

    data class FullScreenCacheType(val kind: FullScreenKind) : AdCacheType()

    data class BannerCacheType(val size: Banner.Size) : AdCacheType()

    data class NativeCacheType(val size: Native.Size) : AdCacheType()
}
