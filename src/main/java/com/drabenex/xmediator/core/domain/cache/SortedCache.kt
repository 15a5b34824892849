/*
 * Keeps results in a concurrent skip list sorted highest first, so polling and peeking take the
 * top item and trimming drops items from the bottom.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdResult
import java.util.concurrent.ConcurrentSkipListSet

internal class SortedCache<T : Comparable<T>>(
    override val name: String
) : ResultCache<T> {

    /**
     * The comparator is reversed. Items that compare equal count as duplicates, so add returns
     * false for them.
     */
    val items =
        ConcurrentSkipListSet<T> { x, y ->
            y.compareTo(x)
        }

    override fun size(): Int = items.size

    override fun add(value: AdResult): Boolean = items.add(value as T)

    override fun addAll(value: List<T>): Boolean = items.addAll(value)

    override fun remove(value: AdResult): T? = if (items.remove(value as T)) value as T else null

    override fun pollFirst(): T? = items.pollFirst()
    override fun peekFirst(): T? = items.firstOrNull()

    override fun trimTo(maxSize: Int): ArrayList<T> {
        val removed = ArrayList<T>()
        while (items.size > maxSize) {
            items.pollLast()?.let { removed.add(it) }
        }
        return removed
    }

    /**
     * The set is already sorted in descending order, so the copy needs no sort.
     */
    override fun snapshot(): List<T> = items.toList()
}
