/*
 * Continuation for countBanned; it resumes the caller with the Long count of rows whose ad_type is
 * 'ban'.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public final class CountBannedContinuation extends DaoContinuation<Long> {
    public CountBannedContinuation(@NotNull Continuation<? super Long> caller) {
        super(caller);
    }
}
