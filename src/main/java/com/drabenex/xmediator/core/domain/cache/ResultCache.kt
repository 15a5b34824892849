package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdResult

/**
 * A store of results kept best first.
 */
internal interface ResultCache<T> {
    val name: String

    fun size(): Int

    fun add(value: AdResult): Boolean

    fun addAll(value: List<T>): Boolean

    fun remove(value: AdResult): T?

    fun pollFirst(): T?

    fun peekFirst(): T?

    /**
     * Drops the worst items until at most maxSize are left, and returns them.
     */
    fun trimTo(maxSize: Int): ArrayList<T>

    fun snapshot(): List<T>
}
