package games.my.support.internal.ui.support.v2

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.URLUtil
import app.tickets.Logger
import util.hasWriteStoragePermission
import util.markWriteStorageRationaleShown

/**
 * Started by SupportWidgetFragment.onDownloadStart with the Bundle "data": gets the write-storage
 * permission where the system needs it, hands the file to DownloadManager, tells the fragment
 * through the DOWNLOAD_START broadcast, and finishes.
 */
internal class FileDownloaderActivity : Activity() {

    private var data: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        data = intent.getBundleExtra("data")
        if (data?.getString("url").isNullOrEmpty()) {
            Logger.error(FileDownloaderTag.TAG, UrlEmptyErrorMessage)
            finish()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || hasWriteStoragePermission()) {
            // From Android 10 on, DownloadManager writes to the public Downloads folder without the
            // permission, and newer systems no longer grant it.
            download()
        } else {
            val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
            if (shouldShowRequestPermissionRationale(permission)) {
                markWriteStorageRationaleShown(this)
            }
            requestPermissions(arrayOf(permission), REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A refused permission ends the download quietly.
        if (requestCode == REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            download()
        } else {
            Logger.warn(FileDownloaderTag.TAG) { "Write storage permission denied" }
            finish()
        }
    }

    private fun download() {
        val data = data!!
        val url = data.getString("url")!!
        val mimeType = data.getString("mimeType")
        val fileName = URLUtil.guessFileName(url, data.getString("contentDisposition"), mimeType)
        val request = DownloadManager.Request(Uri.parse(url))
            .setMimeType(mimeType)
            .addRequestHeader("User-Agent", data.getString("userAgent"))
            // The support site serves attachments to its signed-in session only.
            .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        (getSystemService(DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        Logger.log(FileDownloaderTag.TAG) { "Download started: $url" }
        // The attachment id is the URL's last path segment, as DownloadCompleteReceiver reads it.
        sendBroadcast(Intent("games.my.support.action.DOWNLOAD_START")
            .setPackage(packageName)
            .putExtra("file_id", Uri.parse(url).lastPathSegment))
        finish()
    }

    companion object {
        private const val REQUEST_CODE = 1
    }
}
