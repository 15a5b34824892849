/*
 * Builds the shared worker pool used by Threads, naming each thread with a running counter.
 */
package util

import kotlin.jvm.internal.Ref
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object WorkerPoolFactory : () -> ThreadPoolExecutor {

    override fun invoke(): ThreadPoolExecutor {
        return createWorkerPool()
    }

    private fun createWorkerPool(): ThreadPoolExecutor {
        val index = Ref.IntRef()
        // The core size equals CPU_COUNT, and further tasks wait in the unbounded queue.
        return ThreadPoolExecutor(
            Threads.CPU_COUNT, Int.MAX_VALUE, 5L, TimeUnit.SECONDS, LinkedBlockingQueue()
        ) { newWorkerThread(index, it) }
    }

    private fun newWorkerThread(index: Ref.IntRef, task: Runnable): Thread {
        // Each new thread takes the next counter value, so the first is named
        // MGSupport-Work-Thread-1.
        return Thread(task, "MGSupport-Work-Thread-${++index.element}")
    }
}
