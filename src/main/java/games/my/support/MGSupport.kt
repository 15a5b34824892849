package games.my.support

import activity.ErrorResultReceiver
import activity.MyGamesSupportActivity
import android.app.Activity
import android.content.Intent
import games.my.support.provider.MGWidgetCredentialProvider

/**
 * The support library's start: register the widget credential provider, then open the widget.
 */
object MGSupport {
    /**
     * Asked for an oauth code when a config has no authCode.
     */
    @JvmStatic
    @Volatile
    var widgetCredentialProvider: MGWidgetCredentialProvider? = null

    /**
     * Opens the support widget over [activity]; [receiver] gets onError(null) when the widget
     * closes, or the error that ended it.
     */
    @JvmStatic
    fun showWidget(activity: Activity, config: MGSupportWidgetConfig, receiver: ErrorResultReceiver) {
        activity.startActivity(Intent(activity, MyGamesSupportActivity::class.java)
            .putExtra(MyGamesSupportActivity.EXTRA_CONFIG, config)
            .putExtra(MyGamesSupportActivity.EXTRA_RECEIVER, receiver))
    }
}
