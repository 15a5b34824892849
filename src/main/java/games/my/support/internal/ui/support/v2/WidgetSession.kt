/*
 * Links a fragment to its config, URL requester and result receiver. Constructing it installs
 * itself and the receiver on the fragment, which is how the fragment receives them.
 */
package games.my.support.internal.ui.support.v2

import android.os.ResultReceiver
import games.my.support.MGSupportWidgetConfig
import widget.WidgetUrlRequester

internal class WidgetSession(
    fragment: SupportWidgetFragment,
    val config: MGSupportWidgetConfig,
    val urlRequester: WidgetUrlRequester,
    callback: ResultReceiver
) {
    var fragment: SupportWidgetFragment? = fragment

    init {
        fragment.widgetSession = this
        fragment.resultReceiver = callback
    }
}
