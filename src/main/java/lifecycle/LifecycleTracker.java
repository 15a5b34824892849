/*
 * Holds the current activity, a socket connection, a request body and an activity counter as
 * public mutable state. It hands itself to a LifecycleCallbacks object registered on the
 * application.
 */
package lifecycle;

import common.SocketConnection;

import android.app.Activity;
import android.app.Application;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks the application's activity lifecycle callbacks.
 */
public final class LifecycleTracker extends InstanceHolder {
    public static final String TAG = "MG".concat(LifecycleTracker.class.getSimpleName());

    public Activity activity;

    public SocketConnection connection;

    public volatile RequestBody requestBody = null;

    /**
     * Atomic, so the count can be changed from several threads without a lock.
     */
    public final AtomicInteger activityCount = new AtomicInteger(0);

    /**
     * Registers activity lifecycle callbacks for this tracker.
     */
    public final void registerCallbacks(Application application) {
        // Each call registers another callback object, so repeated calls add duplicate
        // registrations.
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks(this));
    }
}
