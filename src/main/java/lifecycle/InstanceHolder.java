/*
 * Lazily creates one shared LifecycleTracker with double-checked locking; the volatile field makes
 * sure a thread that skips the lock sees a fully constructed tracker.
 */
package lifecycle;

public abstract class InstanceHolder {
    public static volatile LifecycleTracker instance;

    public static InstanceHolder getInstance() {
        if (instance == null) {
            synchronized (InstanceHolder.class) {
                if (instance == null) {
                    instance = new LifecycleTracker();
                }
            }
        }
        return instance;
    }
}
