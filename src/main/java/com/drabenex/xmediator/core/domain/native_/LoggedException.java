package com.drabenex.xmediator.core.domain.native_;

/**
 * Wraps a failure that was logged instead of rethrown.
 */
public final class LoggedException extends RuntimeException {
    public LoggedException(Throwable cause) {
        super(cause);
    }
}
