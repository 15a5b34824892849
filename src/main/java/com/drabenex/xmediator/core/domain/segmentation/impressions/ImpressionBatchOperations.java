/*
 * Declares five suspending bulk operations on impressions (insert, delete, update, fetch, count).
 * Each takes a LinkedHashSet, which keeps insertion order and holds no duplicates, plus a
 * Continuation, and returns its result as Object.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions;

import java.util.LinkedHashSet;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public interface ImpressionBatchOperations {
    Object insertAll(@NotNull LinkedHashSet linkedHashSet, @NotNull Continuation continuation);
    Object deleteAll(@NotNull LinkedHashSet linkedHashSet, @NotNull Continuation continuation);
    Object updateAll(@NotNull LinkedHashSet linkedHashSet, @NotNull Continuation continuation);
    Object fetchAll(@NotNull LinkedHashSet linkedHashSet, @NotNull Continuation continuation);
    Object countAll(@NotNull LinkedHashSet linkedHashSet, @NotNull Continuation continuation);
}
