/*
 * Watches the support page's navigation and load errors for its fragment. A URL containing the
 * close marker closes the widget. Load or SSL failures become an MGException with the web-view
 * error code and go to failAndClose. Every URL load is left to the WebView itself.
 */
package games.my.support.internal.ui.support.v2

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import games.my.support.MGException
import games.my.support.MGSupportErrors
import app.tickets.Logger

internal class SupportWebViewClient(private val fragment: SupportWidgetFragment) : WebViewClient() {

    companion object {
        fun sslIgnoredMessage() = "#onReceivedSslError - problems with ssl are ignored."
    }

    /**
     * The marker is checked both when a page starts and when it finishes, so whichever callback
     * sees it first closes the widget. close() ignores later repeat calls.
     */
    override fun onPageFinished(view: WebView?, url: String) {
        if (url.contains("#/close") && !fragment.isDetached) {
            fragment.close()
        }
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
        if (url.contains("#/close") && !fragment.isDetached) {
            fragment.close()
        }
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String?) {
        val message = "$description ($errorCode)"
        fragment.failAndClose(MGException(MGSupportErrors.WEB_VIEW_ERROR.code, message))
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
        Logger.warn("MyGamesSupportWebViewClient") { "#onReceivedSslError: $error" }
        // Cancelling stops the insecure load before the fragment reports the error with the
        // primary SSL error number in its message.
        handler.cancel()
        fragment.failAndClose(MGException(MGSupportErrors.WEB_VIEW_ERROR.code, "SSL error (${error.primaryError})"))
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return false
    }
}
