/*
 * Log severities from VERBOSE up to ERROR, which Logger maps to android.util.Log calls.
 */
package com.drabenex.xmediator.core.utils.logging;

public enum Level {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
