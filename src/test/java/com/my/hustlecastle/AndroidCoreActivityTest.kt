/*
 * Launches AndroidCoreActivity under Robolectric and checks the first child of its top view group.
 * The launch test prints the view tree with sizes and checks that this child is shown, laid out
 * and focused. The input test checks which events the child accepts and records, before and after
 * a field on it is set.
 */
package com.my.hustlecastle

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.unity3d.player.UnityPlayer
import com.unity3d.player.a.g_2
import com.unity3d.player.a.p
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidCoreActivityTest {

    /** The README's start command: launches the app and prints what it shows. */
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(AndroidCoreActivity::class.java).setup().get()
        show(activity.window.decorView, "")
        // Launching registers the activity both as AndroidCoreActivity.instance and as
        // UnityPlayer.currentActivity.
        assertSame(activity, AndroidCoreActivity.instance)
        assertSame(activity, UnityPlayer.currentActivity)
        val player = activity.topViewGroup.getChildAt(0) as p
        assertTrue(player.isShown && player.width > 0 && player.hasFocus())
    }

    @Test
    fun inputViewForwardsTouchAndMotionUnlessOverlayIsUpAndKeysAlways() {
        val activity = Robolectric.buildActivity(AndroidCoreActivity::class.java).setup().get()
        val view = activity.topViewGroup.getChildAt(0) as p
        val touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0)
        val key = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)
        // A touch dispatched through the activity reaches the first child and is accepted.
        assertTrue(activity.dispatchTouchEvent(touch))
        view.b.a = g_2() // overlay at 0: still forwarded
        assertTrue(view.onGenericMotionEvent(touch))
        view.b.a.a = 1f
        // Once that field is 1, the child refuses touch and generic motion events.
        assertFalse(view.onTouchEvent(touch))
        assertFalse(view.onGenericMotionEvent(touch))
        assertTrue(activity.dispatchKeyEvent(key))
        // The child records only accepted events, in order. The two refused calls leave no entry,
        // and the key is accepted even with the field at 1.
        assertEquals(listOf(touch, touch, key), view.a.events)
    }

    /**
     * Prints each view's class and size depth-first, adding two spaces of indent per level.
     */
    private fun show(view: View, indent: String) {
        println("$indent${view.javaClass.name} ${view.width}x${view.height}")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
