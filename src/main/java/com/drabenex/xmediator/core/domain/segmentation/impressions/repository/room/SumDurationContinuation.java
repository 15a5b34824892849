/*
 * Continuation for sumDuration; it hands the caller the filtered duration total as a Double, 0
 * when nothing matches.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public final class SumDurationContinuation extends DaoContinuation<Double> {
    public SumDurationContinuation(@NotNull Continuation<? super Double> caller) {
        super(caller);
    }
}
