/*
 * Turns a credential from the widget provider into an auth URL and reports it, or an error, to the
 * caller's callback on the main thread. WidgetUrlRequester passes an instance to
 * requestWithTimeout, which invokes it on a worker thread at most once. The URL is built by the
 * requester's urlBuilder from the credential's OAuth code.
 */
package widget

import games.my.support.MGException
import games.my.support.MGSupportErrors
import games.my.support.provider.MGWidgetCredentialProvider
import util.Threads

internal class CredentialCallback(
    private val callback: (String?, MGException?) -> Unit,
    private val requester: WidgetUrlRequester,
    private val path: String,
    private val osVersion: String
) : (MGWidgetCredentialProvider.Credential?) -> Unit {

    override fun invoke(credential: MGWidgetCredentialProvider.Credential?) {
        onCredential(credential)
    }

    private fun onCredential(credential: MGWidgetCredentialProvider.Credential?) {
        // The fields are copied into locals so the posted lambda captures these values rather than
        // this instance.
        val callback = callback
        val requester = requester
        val path = path
        val osVersion = osVersion
        Threads.runOnMainThread {
            invokeCallback(credential, callback, requester, path, "Android", osVersion)
        }
    }

    companion object {
        private fun invokeCallback(
            credential: MGWidgetCredentialProvider.Credential?,
            callback: (String?, MGException?) -> Unit,
            requester: WidgetUrlRequester,
            path: String,
            osName: String,
            osVersion: String
        ) {
            // A null credential is reported as INVALID_PARAMS with no URL.
            if (credential == null) {
                callback(
                    null,
                    MGException(
                        MGSupportErrors.INVALID_PARAMS.code,
                        "Credential provider returned null"
                    )
                )
                return
            }
            // The OAuth code is combined with the page path, "Android" as the OS name, and the OS
            // version.
            val authUrl = requester.urlBuilder.buildAuthUrl(
                credential.oauthCode,
                path,
                osName,
                osVersion)
            callback(authUrl, null)
        }
    }
}
