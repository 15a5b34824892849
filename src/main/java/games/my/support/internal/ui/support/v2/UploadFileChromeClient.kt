package games.my.support.internal.ui.support.v2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Opens a picker for the page's file chooser; the fragment forwards the picker's result to
 * onActivityResult, which hands the file to the page (null when cancelled).
 */
internal class UploadFileChromeClient(private val fragment: SupportWidgetFragment) : WebChromeClient() {

    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        this.filePathCallback = filePathCallback
        fragment.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE)
        return true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        // Read directly, since FileChooserParams.parseResult needs the WebView provider; a cancelled
        // or empty pick gives the page null.
        val picked = if (resultCode == Activity.RESULT_OK) data?.data else null
        filePathCallback?.onReceiveValue(picked?.let { arrayOf(it) })
        filePathCallback = null
    }

    companion object {
        private const val REQUEST_CODE = 1001
    }
}
