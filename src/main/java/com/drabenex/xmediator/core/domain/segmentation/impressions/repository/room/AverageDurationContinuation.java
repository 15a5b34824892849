/*
 * Continuation for averageDuration; it resumes the caller with the Double average, which the SQL
 * makes 0.0 when no rows match.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public final class AverageDurationContinuation extends DaoContinuation<Double> {
    public AverageDurationContinuation(@NotNull Continuation<? super Double> caller) {
        super(caller);
    }
}
