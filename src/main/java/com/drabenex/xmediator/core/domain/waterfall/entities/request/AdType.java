/*
 * Declares an empty interface with no methods or constants for implementers to provide.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request;

public interface AdType {
}
