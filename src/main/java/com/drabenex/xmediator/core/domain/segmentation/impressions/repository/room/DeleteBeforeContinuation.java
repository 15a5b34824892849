/*
 * Continuation for deleteBefore; its caller resumes with Unit once the rows dated before the
 * cutoff are deleted and committed.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public final class DeleteBeforeContinuation extends DaoContinuation<Unit> {
    public DeleteBeforeContinuation(@NotNull Continuation<? super Unit> caller) {
        super(caller);
    }
}
