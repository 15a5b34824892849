/*
 * Continuation for insert; the caller resumes with Unit once InsertImpressionTask has run on
 * Room's transaction executor.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public final class InsertContinuation extends DaoContinuation<Unit> {
    public InsertContinuation(@NotNull Continuation<? super Unit> caller) {
        super(caller);
    }
}
