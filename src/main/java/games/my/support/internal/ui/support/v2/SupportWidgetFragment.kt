/*
 * Hosts the support widget in a WebView inside an activity and reports the outcome through a
 * ResultReceiver. A WidgetSession must attach itself before the view is created. onViewCreated
 * then sets up the WebView and asks the session's URL requester for the page, and the callback
 * loads it. Closing sends RESULT_OK and failing sends RESULT_CANCELED, and both finish the
 * activity. Downloads started in the page go to FileDownloaderActivity, and the download broadcast
 * receivers are live only between onStart and onStop.
 */
package games.my.support.internal.ui.support.v2

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import base.BaseWidgetFragment
import download.DownloadCompleteReceiver
import download.DownloadStartReceiver
import games.my.support.MGException
import games.my.support.R
import app.tickets.Logger
import util.Threads

internal class SupportWidgetFragment : BaseWidgetFragment(), DownloadListener {

    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    lateinit var uploadChromeClient: UploadFileChromeClient

    /**
     * Set by WidgetSession's init. While it is null, no URL is fetched and downloads are dropped.
     */
    var widgetSession: WidgetSession? = null
    var resultReceiver: ResultReceiver? = null

    /**
     * Makes close() send RESULT_OK at most once for this fragment.
     */
    var closed = false

    val downloadStartReceiver = DownloadStartReceiver(this)
    val downloadCompleteReceiver = DownloadCompleteReceiver(this)

    /**
     * Back first steps through the page history and closes the widget only when there is none. The
     * event is always reported as handled.
     */
    override fun handleBack(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            close()
        }
        return true
    }

    /**
     * Sends RESULT_CANCELED with the exception message, adding the numeric code only for an
     * MGException. With no receiver, the error is only logged.
     */
    fun reportError(e: Exception) {
        Logger.error("f") { "error: ${e.message}" }
        resultReceiver?.send(Activity.RESULT_CANCELED, Bundle().apply {
            putString("error.message", e.message)
            if (e is MGException) {
                putInt("error.code", e.code)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed on to the upload chrome client after the base handling.
        uploadChromeClient.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mg_fragment_support, container, false)
    }

    override fun onDestroyView() {
        // Detaching from the session makes a URL callback that arrives later do nothing instead of
        // touching views that are gone.
        widgetSession?.fragment = null

        val hostActivity = activity
        // The close result is sent only when the activity is finishing. A view destroyed for any
        // other reason sends nothing.
        if (hostActivity?.isFinishing == true) {
            close()
        }

        super.onDestroyView()
    }

    override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long) {
        // Without a context or a session config the download is dropped. Otherwise the request
        // details and the config travel as one bundle under the "data" extra.
        val context = context ?: return
        val config = widgetSession?.config ?: return
        val data = Bundle().apply {
            putString("url", url)
            putString("userAgent", userAgent)
            putString("contentDisposition", contentDisposition)
            putString("mimeType", mimeType)
            putParcelable("widgetConfig", config)
        }
        val intent = Intent(context, FileDownloaderActivity::class.java)
        intent.putExtra("data", data)
        context.startActivity(intent)
    }

    override fun onStart() {
        super.onStart()
        val context = context ?: return
        // These registrations are undone in onStop, so the two must stay paired across the same
        // lifecycle callbacks.
        ContextCompat.registerReceiver(context, downloadStartReceiver, IntentFilter("games.my.support.action.DOWNLOAD_START"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(context, downloadCompleteReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED)
    }

    override fun onStop() {
        super.onStop()
        val context = context ?: return
        context.unregisterReceiver(downloadStartReceiver)
        context.unregisterReceiver(downloadCompleteReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        webView = view.findViewById(R.id.web_view)
        progressBar = view.findViewById(R.id.loader_view)

        CookieManager.setAcceptFileSchemeCookies(true)
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().acceptCookie()
        CookieManager.getInstance().acceptThirdPartyCookies(webView)

        webView.apply {
            isVerticalScrollBarEnabled = true
            isHorizontalScrollBarEnabled = false

            // uploadChromeClient is assigned here, and onActivityResult depends on that.
            webViewClient = SupportWebViewClient(this@SupportWidgetFragment)
            uploadChromeClient = UploadFileChromeClient(this@SupportWidgetFragment)
            setDownloadListener(this@SupportWidgetFragment)
            webChromeClient = uploadChromeClient

            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    safeBrowsingEnabled = false
                }
            }
        }

        // The URL is fetched only after the WebView exists, because the callback loads it straight
        // into webView.
        widgetSession?.let {
            val callback = WidgetLoadCallback(it)
            it.urlRequester.fetchUrl(callback)
        }
    }

    /**
     * Needs an attached activity. It sends RESULT_OK once and finishes the activity unless the
     * activity is already finishing.
     */
    fun close() {
        val hostActivity = activity
        if (hostActivity != null && !closed) {
            closed = true
            resultReceiver?.send(Activity.RESULT_OK, Bundle())
            if (hostActivity.isFinishing == false) {
                hostActivity.finish()
            }
        }
    }

    /**
     * A detached fragment does nothing. Otherwise the blank page, the error report and the finish
     * run on the main thread, where WebView calls must happen.
     */
    fun failAndClose(e: MGException) {
        if (isDetached) return

        Threads.runOnMainThread {
            webView.loadUrl("about:blank")
            reportError(e)
            activity?.finish()
        }
    }
}
