/*
 * Checks that LifecycleTracker, once its callbacks are registered on the application, connects
 * when the first activity starts and disconnects when the last started one stops. It also checks
 * that the tracker keeps the newest activity and a count of activities.
 */
package lifecycle

import android.app.Activity
import common.SocketConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LifecycleCallbacksTest {

    @Test
    fun connectsWhileActivitiesAreStarted() {
        val tracker = InstanceHolder.getInstance() as LifecycleTracker
        val calls = mutableListOf<String>()
        // A recording fake replaces the real connection so that the calls can be checked in order.
        tracker.connection = object : SocketConnection {
            override fun connect() { calls += "connect" }
            override fun disconnect() { calls += "disconnect" }
        }
        tracker.registerCallbacks(RuntimeEnvironment.getApplication())

        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(second.get(), tracker.activity)
        assertEquals(2, tracker.activityCount.get())
        first.stop().destroy()
        assertSame(second.get(), tracker.activity)
        // Starting the second activity did not connect again, and stopping the first still leaves
        // one started, so nothing disconnects.
        assertEquals(listOf("connect"), calls)
        second.stop()
        assertEquals(listOf("connect", "disconnect"), calls)
        second.destroy()
        // The reference is cleared once the last activity is destroyed.
        assertNull(tracker.activity)
        Robolectric.buildActivity(Activity::class.java).setup()
        // Starting a new activity after all the others have stopped connects again.
        assertEquals(listOf("connect", "disconnect", "connect"), calls)
    }
}
