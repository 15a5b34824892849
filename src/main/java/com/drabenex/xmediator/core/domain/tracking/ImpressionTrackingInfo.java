/*
 * Declares an empty interface; implementing it brings no methods or constants with it.
 */
package com.drabenex.xmediator.core.domain.tracking;

public interface ImpressionTrackingInfo {
}
