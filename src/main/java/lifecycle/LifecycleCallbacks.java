/*
 * Drives one shared connection from activity visibility. The tracker's activityCount rises on each
 * start and falls on each stop, and only the changes from 0 to 1 and from 1 to 0 call connect or
 * disconnect. The tracker's activity follows the latest started activity and is cleared only when
 * that same one is destroyed.
 */
package lifecycle;

import common.SocketConnection;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the tracker's activity and count of started activities; the tracker's connection is
 * opened when the first activity starts and closed when the last one stops.
 */
final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final LifecycleTracker tracker;

    LifecycleCallbacks(LifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The most recently started activity becomes current, even while others are still started.
        tracker.activity = activity;
        SocketConnection connection = tracker.connection;
        // getAndIncrement returns the old count, so only the first start after none connects; the
        // connection is read once so the null check and the call use the same value.
        if (tracker.activityCount.getAndIncrement() == 0 && connection != null) {
            connection.connect();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        SocketConnection connection = tracker.connection;
        // decrementAndGet returns the new count, so only the stop that leaves no started activity
        // disconnects.
        if (tracker.activityCount.decrementAndGet() == 0 && connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A later start may already have replaced it; with A and B started, destroying A keeps B
        // current.
        if (tracker.activity == activity) {
            tracker.activity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
