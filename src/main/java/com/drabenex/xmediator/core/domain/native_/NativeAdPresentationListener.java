package com.drabenex.xmediator.core.domain.native_;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * Listener for observing when a native ad is ready to be presented
 */
public interface NativeAdPresentationListener {
    /**
     * Called when the native ad is ready to be presented.
     */
    Object shouldPresentAd(@NotNull NativeAd ad, @NotNull Continuation<? super Unit> continuation);
}
