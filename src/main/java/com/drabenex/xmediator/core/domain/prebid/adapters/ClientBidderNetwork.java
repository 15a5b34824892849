/*
 * Declares nothing; it only gives implementing classes a shared type.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters;

public interface ClientBidderNetwork {
}
