/*
 * Dispatches work either to a one-thread executor or to a shared worker pool. Main-thread actions
 * run inline when the caller is already on the main thread and are posted otherwise. The handler,
 * executor and pool are each created lazily on first use.
 */
package util

import android.os.Handler
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import android.os.Looper
import kotlin.LazyThreadSafetyMode

internal object Threads {

    val CPU_COUNT = Runtime.getRuntime().availableProcessors()

    private val mainHandler: Handler by lazy (LazyThreadSafetyMode.SYNCHRONIZED,
        MainHandlerFactory
    )

    private val singleThreadExecutor: ExecutorService by lazy(SingleThreadExecutorFactory)

    private val workerPool: ThreadPoolExecutor by lazy (LazyThreadSafetyMode.SYNCHRONIZED,
        WorkerPoolFactory
    )

    fun execute(single: Boolean, task: Runnable) {
        if (single) {
            singleThreadExecutor.execute(task)
        } else {
            workerPool.execute(task)
        }
    }

    fun runOnMainThread(action: Runnable) {
        // Running inline means the action has finished before runOnMainThread returns when called
        // on the main thread.
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            action.run()
        } else {
            mainHandler.post(action)
        }
    }
}
