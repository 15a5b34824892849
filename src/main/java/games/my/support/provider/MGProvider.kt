package games.my.support.provider

/**
 * Asked for a value when the library needs it; the answer goes through the callback, on any thread.
 */
interface MGProvider<T> {
    fun onRequested(callback: (T) -> Unit)
}
