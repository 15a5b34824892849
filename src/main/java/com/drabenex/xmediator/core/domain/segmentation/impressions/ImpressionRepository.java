/*
 * Adds single-impression calls to the batch operations. These save a session, update the duration
 * of an impression by id, and record a new impression with its ad space, ad type, eCPM and
 * session. Only saveSession takes a Continuation in its signature.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions;

import com.drabenex.xmediator.core.domain.initialization.entities.SessionEntity;
import com.drabenex.xmediator.core.domain.tracking.ImpressionTrackingCallback;
import com.drabenex.xmediator.core.domain.tracking.ImpressionTrackingInfo;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public interface ImpressionRepository extends ImpressionBatchOperations {
    Object saveSession(@NotNull SessionEntity sessionEntity, @NotNull Continuation<? super Unit> continuation);
    Object updateDuration(@NotNull String impressionId, long duration, @NotNull ImpressionTrackingInfo impressionTrackingInfo);
    Object recordImpression(@NotNull String impressionId, @NotNull String adSpace, @NotNull AdType adType, float ecpm, String sessionId, @NotNull ImpressionTrackingCallback impressionTrackingCallback);
}
