package com.drabenex.xmediator.core.domain.initialization.settings;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * Interface responsible for refreshing application settings.
 */
public interface SettingsRefresher {
    /**
     * Checks whether a settings refresh is required.
     *
     * @return true if a refresh is required, false otherwise
     */
    public abstract boolean isRefreshRequired();

    /**
     * Refreshes the settings.
     */
    public abstract Object refresh(@NotNull Continuation<? super Unit> continuation);
}
