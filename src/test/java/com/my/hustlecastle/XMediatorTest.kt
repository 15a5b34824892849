/*
 * Checks the XMediator helpers against the AppLovin SDK. The user id lands in the SDK settings,
 * and the debugger call starts MaxDebuggerActivity, seen as the app's next started activity.
 */
package com.my.hustlecastle

import com.applovin.mediation.MaxDebuggerActivity
import com.applovin.sdk.AppLovinSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class XMediatorTest {

    @Test
    fun setsUserIdAndOpensDebugger() {
        val activity = Robolectric.buildActivity(AndroidCoreActivity::class.java).setup().get()
        XMediator.setUserIdFix("u-42")
        // The SDK instance is read through the launched activity's context.
        assertEquals("u-42", AppLovinSdk.getInstance(activity).settings.userIdentifier)
        XMediator.showAppLovinSDKDebugger()
        val started = shadowOf(activity.application).nextStartedActivity
        assertEquals(MaxDebuggerActivity::class.java.name, started.component!!.className)
    }
}
