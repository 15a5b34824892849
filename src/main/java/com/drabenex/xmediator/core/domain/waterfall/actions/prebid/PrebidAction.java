/*
 * Declares an interface with no members, so it places no requirements on implementers.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid;

public interface PrebidAction {
}
