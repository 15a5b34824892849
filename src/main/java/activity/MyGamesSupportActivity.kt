/*
 * Opens the support widget from its launching intent: it reads the widget config and the caller's
 * ResultReceiver, attaches a SupportWidgetFragment (reusing the one the fragment manager put back
 * after a recreation), and joins them in a WidgetSession. That session's WidgetUrlRequester builds
 * auth URLs from the config's siteUrl and MGSupport's credential provider. When either extra is
 * missing, the activity logs, sends RESULT_CANCELED with INVALID_PARAMS to the receiver if there
 * is one, and finishes. Back goes to the fragment before the default handling.
 */
package activity

import android.app.Activity
import android.os.Bundle
import android.os.ResultReceiver
import app.tickets.Logger
import games.my.support.MGSupport
import games.my.support.MGSupportErrors
import games.my.support.MGSupportWidgetConfig
import games.my.support.internal.ui.support.v2.SupportWidgetFragment
import games.my.support.internal.ui.support.v2.WidgetConfigNullMessage
import games.my.support.internal.ui.support.v2.WidgetSession
import net.http.AuthUrlBuilder
import widget.WidgetUrlRequester

/**
 * Hosts SupportWidgetFragment for MGSupport.showWidget: the intent carries the config and the
 * caller's ErrorResultReceiver.
 */
internal class MyGamesSupportActivity : Activity() {

    /**
     * Set at the end of onCreate and read only by onBackPressed; it stays null when onCreate
     * finishes early.
     */
    private var fragment: SupportWidgetFragment? = null

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val receiver = intent.getParcelableExtra<ResultReceiver>(EXTRA_RECEIVER)
        val config = intent.getParcelableExtra<MGSupportWidgetConfig>(EXTRA_CONFIG)
        if (config == null || receiver == null) {
            Logger.error(ActivityLogTags.TAG, ActivityErrorMessage(WidgetConfigNullMessage()))
            // A missing receiver means the failure is only logged.
            receiver?.send(RESULT_CANCELED, Bundle().apply {
                putString("error.message", WidgetConfigNullMessage())
                putInt("error.code", MGSupportErrors.INVALID_PARAMS.code)
            })
            finish()
            return
        }
        // After a recreation the fragment manager has already restored the fragment.
        val fragment = fragmentManager.findFragmentByTag(ActivityLogTags.TAG) as SupportWidgetFragment?
            ?: SupportWidgetFragment().also {
                fragmentManager.beginTransaction().add(android.R.id.content, it, ActivityLogTags.TAG).commit()
            }
        val requester = WidgetUrlRequester(AuthUrlBuilder(config.siteUrl), config, MGSupport.widgetCredentialProvider)
        WidgetSession(fragment, config, requester, receiver)
        this.fragment = fragment
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With no fragment, or when handleBack returns false, Back falls through to Activity's
        // default handling, which finishes the screen.
        if (fragment?.handleBack() != true) {
            super.onBackPressed()
        }
    }

    companion object {
        const val EXTRA_CONFIG = "games.my.support.config"
        const val EXTRA_RECEIVER = "games.my.support.receiver"
    }
}
