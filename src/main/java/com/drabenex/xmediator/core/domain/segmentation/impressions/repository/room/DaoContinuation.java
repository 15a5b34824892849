package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Base of ImpressionDao's named continuation types. It resumes the caller's continuation through
 * the caller's dispatcher, so a Kotlin caller makes a DAO call as a suspend call:
 * suspendCoroutineUninterceptedOrReturn { dao.countBanned(CountBannedContinuation(it)) }.
 */
public abstract class DaoContinuation<T> implements Continuation<T> {
    private final Continuation<? super T> caller;

    protected DaoContinuation(@NotNull Continuation<? super T> caller) {
        this.caller = IntrinsicsKt.intercepted(caller);
    }

    @NotNull
    @Override
    public CoroutineContext getContext() {
        return caller.getContext();
    }

    @Override
    public void resumeWith(@NotNull Object result) {
        caller.resumeWith(result);
    }
}
