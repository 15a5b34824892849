package com.drabenex.xmediator.core.domain.initialization.settings;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * A no-operation implementation of [SettingsRefresher].
 */
public final class NoOpSettingsRefresher implements SettingsRefresher {
    /**
     * Indicates that no refresh is required.
     *
     * @return false, indicating that settings do not need to be refreshed.
     */
    @Override
    public final boolean isRefreshRequired() {
        // Always reports no refresh needed, so callers that check this first never reach refresh.
        return false;
    }

    /**
     * Performs no operation.
     */
    @Override
    public final Object refresh(@NotNull Continuation<? super Unit> continuation) {
        // Returning Unit directly means the call completes without suspending, so the continuation
        // is never resumed.
        return Unit.INSTANCE;
    }
}
