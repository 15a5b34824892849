/*
 * Applies the result of fetching the widget URL to the session's current fragment. An error is
 * logged, reported and closes the widget. Otherwise the URL is loaded and the loader hidden. If
 * the fragment is gone, nothing happens.
 */
package games.my.support.internal.ui.support.v2

import android.view.View
import app.tickets.Logger
import games.my.support.MGException
import util.createInternalException

internal class WidgetLoadCallback(private val widgetSession: WidgetSession) : (String?, Exception?) -> Unit {
    override fun invoke(url: String?, error: Exception?) {
        if (error != null) {
            val message = error.message ?: "unknown"
            Logger.error(WidgetSessionTag.TAG, CloseWidgetMessage(message))
            widgetSession.fragment?.apply {
                // Other exception types are wrapped with the same message so the receiver still
                // gets an MGException.
                reportError(error as? MGException ?: createInternalException(message))
                close()
            }
        } else {
            widgetSession.fragment?.apply {
                webView.loadUrl(url!!)
                progressBar.visibility = View.GONE
            }
        }
    }
}
