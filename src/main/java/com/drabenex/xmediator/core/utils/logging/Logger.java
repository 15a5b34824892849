/*
 * Maps each Level to the matching android.util.Log call, so a caller logs a throwable with its
 * stack trace at a severity chosen at run time.
 */
package com.drabenex.xmediator.core.utils.logging;

import android.util.Log;

/**
 * Writes through android.util.Log under one tag, at the level it is given.
 */
public final class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void log(Level level, Throwable throwable) {
        // String.valueOf turns a null message into the text "null"; the throwable itself must not
        // be null.
        String message = String.valueOf(throwable.getMessage());
        switch (level) {
            case VERBOSE:
                Log.v(tag, message, throwable);
                break;
            case DEBUG:
                Log.d(tag, message, throwable);
                break;
            case INFO:
                Log.i(tag, message, throwable);
                break;
            case WARN:
                Log.w(tag, message, throwable);
                break;
            // Of the five levels, only ERROR reaches this branch.
            default:
                Log.e(tag, message, throwable);
                break;
        }
    }
}
