/*
 * Walks NativeEditBoxHandler through one edit box's life inside AndroidCoreActivity and reads the
 * JSON it sends through UnityPlayer. Before init, messages are ignored. After init, messages from
 * Unity create, update and remove a native EditText. Text edits and keyboard insets are reported
 * back until destroy.
 */
package com.my.hustlecastle

import android.graphics.Insets
import android.view.View
import android.view.WindowInsets
import android.widget.EditText
import android.widget.RelativeLayout
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeEditBoxTest {

    private val sent = UnityPlayer.sentMessages

    private fun lastSent(): JSONObject {
        // Every message goes to ReceiveMessageFromNative on the game object named in init.
        val (obj, method, msg) = sent.last()
        assertEquals("GameObj.ReceiveMessageFromNative", "$obj.$method")
        return JSONObject(msg)
    }

    /**
     * Fakes the soft keyboard as a bottom ime inset of the given height, visible only when the
     * height is positive.
     */
    private fun keyboard(root: View, height: Int) = root.dispatchApplyWindowInsets(
        WindowInsets.Builder().setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, height))
            .setVisible(WindowInsets.Type.ime(), height > 0).build()
    )

    // NativeEditBoxHandler's state is static and set up once per JVM, so the whole life is one test.
    @Test
    fun editBoxLife() {
        val activity = Robolectric.buildActivity(AndroidCoreActivity::class.java).setup().get()
        val create = """{"msg":"CreateEdit","x":10,"y":20,"width":200,"height":60,"text":"hi"}"""
        val before = sent.size
        NativeEditBoxHandler.receiveMessageFromUnity(7, create)
        NativeEditBoxHandler.sendMessageToUnity(JSONObject())
        // Without init, nothing is created and nothing is sent.
        assertNull(NativeEditBoxHandler.getEditBox(7))
        assertEquals(before, sent.size)

        NativeEditBoxHandler.init("GameObj")
        // init adds a RelativeLayout as the top view group's second child, and the boxes are
        // placed in it.
        val layout = activity.topViewGroup.getChildAt(1) as RelativeLayout
        NativeEditBoxHandler.receiveMessageFromUnity(7, create)
        val edit = layout.getChildAt(0) as EditText
        val lp = edit.layoutParams as RelativeLayout.LayoutParams
        // x and y become the left and top margins; width and height become the layout size.
        assertEquals("hi 10 20 200 60", "${edit.text} ${lp.leftMargin} ${lp.topMargin} ${lp.width} ${lp.height}")

        edit.append("!")
        // A text change is reported with the box id and the full new text.
        assertEquals("""{"msg":"TextChanged","id":7,"text":"hi!"}""", lastSent().toString())
        NativeEditBoxHandler.receiveMessageFromUnity(7, """{"msg":"SetText","text":"abc"}""")
        assertEquals("abc", edit.text.toString())
        // SetText for an unknown id is ignored without throwing.
        NativeEditBoxHandler.receiveMessageFromUnity(99, """{"msg":"SetText","text":"x"}""")

        keyboard(activity.window.decorView, 300)
        val shown = lastSent()
        assertEquals("ShowKeyboard true 300", "${shown["msg"]} ${shown["show"]} ${shown["keyboardHeight"]}")

        NativeEditBoxHandler.receiveMessageFromUnity(7, """{"msg":"RemoveEdit"}""")
        assertEquals(0, layout.childCount)
        assertNull(NativeEditBoxHandler.getEditBox(7))

        NativeEditBoxHandler.destroy()
        val count = sent.size
        keyboard(activity.window.decorView, 0)
        // After destroy, keyboard changes are no longer reported.
        assertEquals(count, sent.size)
    }
}
