package com.drabenex.xmediator.core.domain.prebid;

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork;
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.PrebidAction;

import org.jetbrains.annotations.NotNull;

// Interface for requesting bids from client-side bidder networks
public interface PrebidBidRequester {
    /**
     * Requests a bid from a client-side bidder network.
     *
     * @param bidderNetwork     The bidder network
     * @param bidSlot           The bid slot
     * @param consentConfiguration The consent configuration
     */
    Object requestBid(@NotNull ClientBidderNetwork bidderNetwork, @NotNull BidSlot bidSlot, @NotNull ConsentConfiguration consentConfiguration, @NotNull PrebidAction prebidAction);
}
