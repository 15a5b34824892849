/*
 * Declares no methods; it is a bare type that classes may implement.
 */
package com.drabenex.xmediator.core.domain.initialization.entities;

public interface BidSlot {
}
