package com.drabenex.xmediator.core.domain.prebid;

import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

import org.jetbrains.annotations.NotNull;

// Interface for requesting server-side bids.
public interface ServerBidRequester {
    // Requests a bid for a server-side bidder network.
    Object requestServerBid(@NotNull ServerBidderNetwork bidderNetwork);
}
