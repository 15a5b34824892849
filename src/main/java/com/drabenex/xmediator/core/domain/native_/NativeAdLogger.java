/*
 * Creates one Logger for the given tag at construction and exposes it as a final field.
 */
package com.drabenex.xmediator.core.domain.native_;

import com.drabenex.xmediator.core.utils.logging.Logger;

public final class NativeAdLogger {
    public final Logger logger;

    public NativeAdLogger(String tag) {
        this.logger = new Logger(tag);
    }
}
