/*
 * Unordered copy-on-write set of results whose ordering is computed on demand: the highest item by
 * natural order counts as first, and the lowest is trimmed first.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdResult
import java.util.concurrent.CopyOnWriteArraySet

internal class CopyOnWriteCache<T : Comparable<T>>(
    override val name: String
) : ResultCache<T> {

    val items = CopyOnWriteArraySet<T>()

    override fun size(): Int = items.size

    override fun add(value: AdResult): Boolean = items.add(value as T)

    override fun addAll(value: List<T>): Boolean = items.addAll(value)

    override fun remove(value: AdResult): T? = if (items.remove(value as T)) value as T else null

    override fun pollFirst(): T? {
        val highestItem = items.maxOrNull()
        // Finding the maximum and removing it are separate steps, so if another thread removes it
        // in between, null is returned.
        return if (highestItem != null && items.remove(highestItem)) {
            highestItem
        } else {
            null
        }
    }

    override fun peekFirst(): T? = items.maxOrNull()

    override fun trimTo(maxSize: Int): ArrayList<T> {
        val removed = ArrayList<T>()
        // Each pass scans for the current minimum, so trimming five items to three removes the two
        // lowest, lowest first.
        while (items.size > maxSize) {
            val lowest = items.minOrNull()
            if (lowest != null && items.remove(lowest)) {
                removed.add(lowest)
            } else {
                break
            }
        }
        return removed
    }

    override fun snapshot(): List<T> = items.sortedDescending()
}
