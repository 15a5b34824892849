/*
 * Drives the support widget end to end under Robolectric. A plain game activity calls
 * MGSupport.showWidget, and the intent it starts is used to build MyGamesSupportActivity, whose
 * SupportWidgetFragment hosts the web view. Each test watches the shadow web view's loaded URLs
 * and the results passed to one ErrorResultReceiver, where null means the widget closed normally.
 * The tests cover building the URL from an auth code or a credential provider, missing
 * credentials, page and SSL failures, closing, back navigation, downloads and their receivers, the
 * storage permission on older Android, and file upload.
 */
package games.my.support

import activity.ActivityLogTags
import activity.ErrorResultReceiver
import activity.MyGamesSupportActivity
import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Build
import android.os.Looper
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import download.DownloadCompleteReceiver
import download.DownloadStartReceiver
import games.my.support.internal.ui.support.v2.FileDownloaderActivity
import games.my.support.internal.ui.support.v2.SupportWidgetFragment
import games.my.support.provider.MGWidgetCredentialProvider
import net.http.AuthUrlBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MGSupportWidgetTest {
    /**
     * Base URL of the widget; every expected URL is built from it.
     */
    private val site = "http://127.0.0.1:1/"
    /**
     * Every result in arrival order; a null entry is a normal close, and anything else is an
     * error.
     */
    private val errors = mutableListOf<MGException?>()
    private val receiver = object : ErrorResultReceiver() {
        override fun onError(error: MGException?) {
            errors += error
        }
    }

    @After
    fun forgetProvider() {
        // The provider is static on MGSupport, so it is cleared to keep any test from inheriting
        // another's.
        MGSupport.widgetCredentialProvider = null
    }

    /** Opens the widget the way a game does and returns the host activity's controller. */
    private fun open(authCode: String?, path: String = "faq"): ActivityController<MyGamesSupportActivity> {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        MGSupport.showWidget(game, MGSupportWidgetConfig(site, MGSupportWidgetConfig.Page(path), authCode), receiver)
        // Returns the controller rather than the activity so that tests can drive pause, stop and
        // destroy.
        return Robolectric.buildActivity(MyGamesSupportActivity::class.java, shadowOf(game).nextStartedActivity).setup()
    }

    private fun fragment(host: Activity) =
        host.fragmentManager.findFragmentByTag(ActivityLogTags.TAG) as SupportWidgetFragment

    /**
     * Null until the widget has loaded something into its web view.
     */
    private fun lastUrl(host: Activity): String? = shadowOf(fragment(host).webView).lastLoadedUrl

    /** Runs main-looper work until [done], since the URL is resolved on a worker thread. */
    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done()) {
            // Fails after 5000 ms instead of hanging when the condition never comes true.
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun openLoaded(): Activity = open("abc").get().also { host -> await { lastUrl(host) != null } }

    @Test
    fun opensWithAuthCode() {
        val host = open("abc").get()
        await { lastUrl(host) != null }
        println("Loaded: ${lastUrl(host)}")
        // With an auth code, the URL comes from AuthUrlBuilder with the page, the OS name and the
        // OS release, and the progress bar is hidden once the page has loaded.
        assertEquals(AuthUrlBuilder(site).buildAuthUrl("abc", "faq", "Android", Build.VERSION.RELEASE), lastUrl(host))
        assertEquals(View.GONE, fragment(host).progressBar.visibility)
    }

    @Test
    fun opensThroughCredentialProvider() {
        MGSupport.widgetCredentialProvider = object : MGWidgetCredentialProvider() {
            override fun onRequested(callback: (Credential?) -> Unit) = callback(Credential("x y&z"))
        }
        // There is no auth code, so the provider is asked; a leading slash on the page path does
        // not double the slash at the end of the site.
        val host = open(null, "/tickets").get()
        await { lastUrl(host) != null }
        // The code is form-encoded: the space becomes + and & becomes %26.
        assertEquals("http://127.0.0.1:1/tickets?code=x+y%26z&os=Android&os_version=${Build.VERSION.RELEASE}", lastUrl(host))
        val rejected = runCatching { MGWidgetCredentialProvider.Credential("") }.exceptionOrNull()
        // An empty code is refused as soon as the credential is built.
        assertEquals("OAuth code cannot be null or empty", rejected?.message)
    }

    @Test
    fun providerNullOrMissingIsReported() {
        MGSupport.widgetCredentialProvider = object : MGWidgetCredentialProvider() {
            override fun onRequested(callback: (Credential?) -> Unit) = callback(null)
        }
        val host = open(null).get()
        await { errors.isNotEmpty() }
        // A provider that answers null yields INVALID_PARAMS, and the host closes.
        assertEquals(MGSupportErrors.INVALID_PARAMS.code, errors[0]!!.code)
        assertTrue(host.isFinishing)

        errors.clear()
        MGSupport.widgetCredentialProvider = null
        // An empty auth code with no provider counts as missing and yields INTERNAL_ERROR, with a
        // message naming the provider class.
        val bare = open("").get()
        await { errors.isNotEmpty() }
        assertEquals(MGSupportErrors.INTERNAL_ERROR.code, errors[0]!!.code)
        assertTrue(errors[0]!!.message!!.matches(Regex("No .*MGWidgetCredentialProvider.* credential provider was added\\.")))
        assertTrue(bare.isFinishing)
    }

    @Test
    fun closeRouteSendsOkOnceAndBackWalksHistory() {
        val controller = open("abc")
        val host = controller.get()
        await { lastUrl(host) != null }
        val webView = fragment(host).webView
        val client = shadowOf(webView).webViewClient
        // Both page start and page finish see the close route, and the activity is then destroyed,
        // yet only one null result arrives.
        client.onPageStarted(webView, site + "#/close", null)
        client.onPageFinished(webView, site + "#/close")
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<MGException?>(null), errors)
        assertTrue(host.isFinishing)

        errors.clear()
        val other = openLoaded()
        val shadowWebView = shadowOf(fragment(other).webView)
        shadowWebView.setCanGoBack(true)
        other.onBackPressed()
        // While the web view has history, back goes back one page and the screen stays open.
        assertEquals(1, shadowWebView.goBackInvocations)
        assertFalse(other.isFinishing)
        shadowWebView.setCanGoBack(false)
        other.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // With no history, back closes the widget with a normal result.
        assertEquals(listOf<MGException?>(null), errors)
        assertTrue(other.isFinishing)
    }

    @Test
    fun pageLoadErrorIsReported() {
        val host = openLoaded()
        val webView = fragment(host).webView
        // The error is reported as its description followed by its code in parentheses, and the
        // web view is blanked before the host closes.
        shadowOf(webView).webViewClient.onReceivedError(webView, -8, "Timeout", site)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MGSupportErrors.WEB_VIEW_ERROR.code, errors[0]!!.code)
        assertEquals("Timeout (-8)", errors[0]!!.message)
        assertEquals("about:blank", lastUrl(host))
        assertTrue(host.isFinishing)

        errors.clear()
        val other = openLoaded()
        val otherView = fragment(other).webView
        var cancelled = false
        val handler = object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }
        }
        val certificate = SslCertificate("127.0.0.1", "test", "", "")
        // The handler is cancelled, and the error is reported with its primary error,
        // SSL_UNTRUSTED being 3.
        shadowOf(otherView).webViewClient.onReceivedSslError(otherView, handler, SslError(SslError.SSL_UNTRUSTED, certificate, site))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cancelled)
        assertEquals(listOf(MGSupportErrors.WEB_VIEW_ERROR.code, "SSL error (3)"), listOf(errors[0]!!.code, errors[0]!!.message))
        assertTrue(other.isFinishing)
    }

    @Test
    fun downloadReportsStartAndCompletion() {
        val controller = open("abc")
        val host = controller.get().also { host -> await { lastUrl(host) != null } }
        val app = RuntimeEnvironment.getApplication()
        // The attachment id in the page script matches the number ending the download URL.
        shadowOf(fragment(host).webView).downloadListener
            .onDownloadStart(site + "files/1234", "UA", "attachment; filename=a.pdf", "application/pdf", 10)
        val downloader = Robolectric.buildActivity(FileDownloaderActivity::class.java, shadowOf(host).nextStartedActivity)
        // FileDownloaderActivity finishes as soon as it is set up, and the page is told that the
        // download started.
        assertTrue(downloader.setup().get().isFinishing)
        shadowOf(Looper.getMainLooper()).idle()
        val script = "javascript:dispatchMrgsEvent('file_download', {\"type\": \"%s\", \"attachment_id\": %s})"
        assertEquals(script.format("start", "1234"), lastUrl(host))

        val manager = app.getSystemService(DownloadManager::class.java)!!
        // Reads the id of the queued download from the first row of the download manager.
        val id = manager.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(0) }
        val complete = { downloadId: Long ->
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId))
            shadowOf(Looper.getMainLooper()).idle()
            lastUrl(host)
        }
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        // On completion, the page is told success or fail according to the stored status of that
        // download.
        assertEquals(script.format("success", "1234"), complete(id))
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED)
        assertEquals(script.format("fail", "1234"), complete(id))
        // An id the widget did not queue is reported as a failure with attachment id -1.
        assertEquals(script.format("fail", "-1"), complete(id + 100))

        // The receivers live while the screen is started.
        val receivers = { shadowOf(app).registeredReceivers.map { it.broadcastReceiver::class } }
        controller.pause().stop()
        // The list covers every receiver in the app, so stopping the screen unregisters both of
        // the widget's receivers.
        assertEquals(emptyList<Any>(), receivers())
        controller.restart().resume()
        assertEquals(setOf(DownloadStartReceiver::class, DownloadCompleteReceiver::class), receivers().toSet())
        // Resuming registers exactly one of each again, with no duplicates.
        assertEquals(2, receivers().size)
    }

    @Test
    fun downloadAsksWriteStorageBeforeAndroid10() {
        val host = openLoaded()
        val app = RuntimeEnvironment.getApplication()
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // Marks the rationale as needed; the downloader then records this in its preferences.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, true)
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is static, so it is faked as P for the body and restored in finally for later
        // tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            shadowOf(fragment(host).webView).downloadListener
                .onDownloadStart(site + "files/7", "UA", "", "application/pdf", 10)
            val downloader = Robolectric.buildActivity(FileDownloaderActivity::class.java, shadowOf(host).nextStartedActivity)
                .setup().get()
            assertEquals(permission, shadowOf(downloader).lastRequestedPermission.requestedPermissions.single())
            val prefs = app.getSharedPreferences("games.my.support_default", Context.MODE_PRIVATE)
            assertTrue(prefs.getBoolean("permission_write_external_storage_rationale", false))
            val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
            // Nothing is queued until the permission is granted.
            assertEquals(0, manager.requestCount)
            // Granting queues exactly one download and closes the downloader.
            downloader.onRequestPermissionsResult(1, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_GRANTED))
            assertEquals(1, manager.requestCount)
            assertTrue(downloader.isFinishing)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun uploadHandsPickedFileOrNothing() {
        val host = openLoaded()
        val webView = fragment(host).webView
        // Minimal chooser parameters whose intent is a plain content pick for any type.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        }
        val picked = mutableListOf<Array<Uri>?>()
        // Opens the chooser, checks that it started a GET_CONTENT request for a result, and feeds
        // the given result back to the host.
        val pick = { resultCode: Int, data: Intent? ->
            shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { picked += it }, params)
            val request = shadowOf(host).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(host).receiveResult(request.intent, resultCode, data)
        }
        val file = Uri.parse("content://files/a.pdf")
        pick(Activity.RESULT_OK, Intent().setData(file))
        // A successful pick hands the callback an array holding just the picked URI.
        assertEquals(listOf(file), picked.single()!!.toList())
        pick(Activity.RESULT_CANCELED, null)
        // A cancelled pick still calls back, with null.
        assertNull(picked[1])
    }
}
