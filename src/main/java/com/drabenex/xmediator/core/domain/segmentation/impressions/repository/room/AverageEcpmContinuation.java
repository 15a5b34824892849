/*
 * Continuation for averageEcpm; it passes the filtered average ecpm, or 0.0 when no rows match,
 * back to the suspended caller.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public final class AverageEcpmContinuation extends DaoContinuation<Double> {
    public AverageEcpmContinuation(@NotNull Continuation<? super Double> caller) {
        super(caller);
    }
}
