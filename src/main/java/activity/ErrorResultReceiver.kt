/*
 * Turns a ResultReceiver bundle into an optional MGException and passes it to the subclass's
 * onError on the main thread. The receiver's handler is bound to the main looper.
 */
package activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import games.my.support.MGException
import games.my.support.MGSupportErrors
import util.Threads

abstract class ErrorResultReceiver : ResultReceiver(Handler(Looper.getMainLooper())) {

    final override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        // A missing or empty error.message yields null, which means success. When error.code is
        // absent, the code falls back to INTERNAL_ERROR.
        val error = resultData.getString("error.message")
            ?.takeIf { it.isNotEmpty() }
            ?.let { message ->
                val code = resultData.getInt("error.code", MGSupportErrors.INTERNAL_ERROR.code)
                MGException(code, message)
            }
        deliverError(error)
    }

    private fun deliverError(error: MGException?) {
        Threads.runOnMainThread { onError(error) }
    }

    abstract fun onError(error: MGException?)
}
