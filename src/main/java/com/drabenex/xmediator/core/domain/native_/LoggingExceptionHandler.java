/*
 * Coroutine context element that catches failures no coroutine handled and records them rather
 * than acting on them. Each exception is wrapped in a LoggedException and written at WARN level
 * through the logger held by the given NativeAdLogger.
 */
package com.drabenex.xmediator.core.domain.native_;

import com.drabenex.xmediator.core.utils.logging.Level;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class LoggingExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final NativeAdLogger logger;

    public LoggingExceptionHandler(CoroutineExceptionHandler.Key key, NativeAdLogger logger) {
        super(key);
        this.logger = logger;
    }

    @Override
    public final void handleException(CoroutineContext coroutineContext, Throwable exception) {
        // The exception is only logged here and is not rethrown, so handling of it ends at this
        // call.
        logger.logger.log(Level.WARN, new LoggedException(exception));
    }
}
