/*
 * Resolves the support widget's authenticated URL off the main thread and delivers the URL or an
 * MGException to the load callback on the main thread. A configured authCode builds the URL
 * directly. Otherwise the credential provider is asked through requestWithTimeout with a 30-second
 * limit, and a missing provider is an error. Within one fetch, the callback receives either a URL
 * or an error, not both.
 */
package widget

import android.os.Build
import androidx.annotation.WorkerThread
import games.my.support.MGException
import games.my.support.MGSupportWidgetConfig
import games.my.support.internal.ui.support.v2.WidgetLoadCallback
import games.my.support.provider.MGWidgetCredentialProvider
import net.http.AuthUrlBuilder
import util.Threads
import util.createInternalException
import util.requestWithTimeout
import java.util.concurrent.TimeUnit

internal class WidgetUrlRequester(
    val urlBuilder: AuthUrlBuilder,
    val config: MGSupportWidgetConfig,
    val credentialProvider: MGWidgetCredentialProvider?
) {
    fun fetchUrl(callback: WidgetLoadCallback) {
        // resolveUrl can block for up to 30 seconds waiting for credentials, so it runs on the
        // worker pool rather than the caller's thread.
        Threads.execute(false) { resolveUrl(this, callback) }
    }

    companion object {
        @WorkerThread
        private fun resolveUrl(requester: WidgetUrlRequester, callback: (String?, MGException?) -> Unit) {
            val path = requester.config.page.path
            val osVersion = Build.VERSION.RELEASE
            // An empty authCode counts as absent and falls back to the credential provider.
            if (requester.config.authCode.isNullOrEmpty()) {
                val provider = requester.credentialProvider
                if (provider != null) {
                    try {
                        // With MILLISECONDS the 30000 limit is 30 seconds. CredentialCallback
                        // moves its own delivery to the main thread.
                        provider.requestWithTimeout(
                            TimeUnit.MILLISECONDS,
                            CredentialCallback(callback, requester, path, osVersion)
                        )
                    } catch (e : Exception) {
                        // Timeout and interruption both end up here. The exception message, or its
                        // toString when the message is null, becomes an INTERNAL_ERROR.
                        deliverFailure(callback, e)
                    }
                } else {
                    deliverMissingProviderError(callback)
                }
            } else {
                deliverUrl(
                    callback, requester.urlBuilder.buildAuthUrl(
                        requester.config.authCode!!,
                        path,
                        "Android",
                        osVersion
                    )
                )
            }
        }

        private fun deliverUrl(
            callback: (String?, MGException?) -> Unit,
            url: String
        ) {
            Threads.runOnMainThread {
                callback(url, null)
            }
        }

        private fun deliverMissingProviderError(
            callback: (String?, MGException?) -> Unit
        ) {
            Threads.runOnMainThread {
                callback(
                    null,
                    createInternalException("No ${MGWidgetCredentialProvider::class} credential provider was added.")
                )
            }
        }

        private fun deliverFailure(
            callback: (String?, MGException?) -> Unit,
            e: Exception
        ) {
            Threads.runOnMainThread {
                callback(null, createInternalException(e.message ?: e.toString()))
            }
        }
    }
}
