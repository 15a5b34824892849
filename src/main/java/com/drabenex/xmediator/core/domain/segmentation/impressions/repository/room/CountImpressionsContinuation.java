/*
 * Continuation for countImpressions; the caller resumes with an Integer count of the rows that
 * pass every filter, zero when none do.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public final class CountImpressionsContinuation extends DaoContinuation<Integer> {
    public CountImpressionsContinuation(@NotNull Continuation<? super Integer> caller) {
        super(caller);
    }
}
