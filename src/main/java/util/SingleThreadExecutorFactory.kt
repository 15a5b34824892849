/*
 * Builds an executor with one named worker thread. Threads creates it lazily and uses it for tasks
 * submitted with single set to true, which run one at a time in submission order.
 */
package util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object SingleThreadExecutorFactory : () -> ExecutorService {

    override fun invoke(): ExecutorService {
        return createSingleThreadExecutor()
    }

    private fun createSingleThreadExecutor(): ExecutorService {
        return Executors.newSingleThreadExecutor { newSingleThread(it) }
    }

    private fun newSingleThread(task: Runnable): Thread {
        return Thread(task, "MGSupport-Wor-Thread-Single")
    }
}
