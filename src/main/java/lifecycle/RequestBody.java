package lifecycle;

/**
 * The type of LifecycleTracker.requestBody; no member of it is used.
 */
public final class RequestBody {
}
