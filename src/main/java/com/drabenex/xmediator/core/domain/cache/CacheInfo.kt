/*
 * Value holder for id, partner, eCPM and priority; equality compares all four.
 */
package com.drabenex.xmediator.core.domain.cache

internal data class CacheInfo(
    private val id: String,
    private val partner: String,
    private val ecpm: Float,
    private val priority: Int
)
