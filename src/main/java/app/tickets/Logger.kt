package app.tickets

import android.util.Log

/**
 * The support library's log: each message is built only when logging is enabled, and goes to
 * logcat under "MGSupport" as "[tag] message".
 */
object Logger {
    @JvmStatic
    @Volatile
    var enabled = true

    @JvmStatic
    fun log(tag: String, msg: () -> Any?) = write(Log.DEBUG, tag, null, msg)

    @JvmStatic
    fun log(tag: String, throwable: Throwable?, msg: () -> Any?) = write(Log.DEBUG, tag, throwable, msg)

    @JvmStatic
    fun info(tag: String, msg: () -> Any?) = write(Log.INFO, tag, null, msg)

    @JvmStatic
    fun warn(tag: String, msg: () -> Any?) = write(Log.WARN, tag, null, msg)

    @JvmStatic
    fun error(tag: String, msg: () -> Any?) = write(Log.ERROR, tag, null, msg)

    @JvmStatic
    fun error(tag: String, throwable: Throwable?, msg: () -> Any?) = write(Log.ERROR, tag, throwable, msg)

    private fun write(priority: Int, tag: String, throwable: Throwable?, msg: () -> Any?) {
        if (!enabled) return
        val text = "[$tag] ${msg()}"
        Log.println(priority, "MGSupport", if (throwable == null) text else "$text\n${Log.getStackTraceString(throwable)}")
    }
}
