package common

/**
 * A live connection that the activity lifecycle opens and closes (LifecycleTracker.connection).
 */
interface SocketConnection {
    fun connect()

    fun disconnect()
}
