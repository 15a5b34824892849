/*
 * Creates a main-looper Handler; Threads uses it as a lazy initializer.
 */
package util

import android.os.Handler
import android.os.Looper

internal object MainHandlerFactory : () -> Handler {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
