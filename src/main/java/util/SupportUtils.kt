/*
 * Groups Android helpers: a network check, a write-storage permission check, async message
 * creation, and a blocking provider request with a timeout. requestWithTimeout runs the provider
 * on the worker pool and blocks the caller on a latch. An AtomicBoolean decides once whether the
 * provider's result or the timeout wins, so the callback runs at most once. A TimeoutException is
 * thrown only when the callback has not been claimed.
 */
package util

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Message
import androidx.core.content.PermissionChecker
import app.tickets.Logger
import games.my.support.internal.ui.support.v2.FileDownloaderActivity
import games.my.support.provider.MGProvider
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

internal fun Context.isNetworkConnected(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Any network whose info reports connected makes this true; a null NetworkInfo counts as not
    // connected.
    return manager.allNetworks.firstOrNull {
        manager.getNetworkInfo(it)?.isConnected == true
    } != null
}

internal fun FileDownloaderActivity.hasWriteStoragePermission(): Boolean {
    return try {
        PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED
    } catch (err : Throwable) {
        // A failing check is logged and reported as not granted.
        Logger.error("Core", err, PermissionCheckErrorMessage)
        false
    }
}

internal fun obtainAsyncMessage(handler: Handler, what: Int, obj : Any?): Message {
    // Asynchronous messages are not held back by synchronization barriers in the looper's queue.
    return handler.obtainMessage(what, obj).apply { isAsynchronous = true }
}

// Waits up to 30000 units for the provider; a result arriving after the timeout is dropped.
@Throws(InterruptedException::class, TimeoutException::class)
internal fun <T> MGProvider<T>.requestWithTimeout(unit: TimeUnit, callback: (T) -> Unit) {
    val latch = CountDownLatch(1)
    val isCompleted = AtomicBoolean(false)
    Threads.execute(false) { startRequest(this, latch, isCompleted, callback) }
    // The 30000 is in the caller's unit, so MILLISECONDS means 30 seconds. Claiming the flag drops
    // a late provider result; a result that claimed it first stands and nothing is thrown.
    val inTime = try {
        latch.await(30000L, unit)
    } catch (e: InterruptedException) {
        if (isCompleted.compareAndSet(false, true)) throw e else true
    }
    if (!inTime && isCompleted.compareAndSet(false, true)) {
        val timeUnitName = unit.name.lowercase(Locale.ROOT)
        throw TimeoutException("Reached request timeout: 30000 $timeUnitName")
    }
}

private fun<T> startRequest(provider: MGProvider<T>, latch: CountDownLatch, isCompleted : AtomicBoolean, callback: (T) -> Unit) {
    provider.onRequested { result ->
        completeRequest(latch, isCompleted, callback, result)
    }
}

private fun<T> completeRequest(latch: CountDownLatch, isCompleted : AtomicBoolean, callback: (T) -> Unit, result: T) {
    // Counting down first wakes the waiter, so requestWithTimeout may return before the callback
    // has finished or even started.
    latch.countDown()
    if (isCompleted.compareAndSet(false, true)) {
        callback(result)
    }
}
