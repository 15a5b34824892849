/*
 * Checks HapticEngine under Robolectric, with an AndroidCoreActivity set up first in each test.
 * The vibrate test reads the shadow vibrator's played segments through reflection and checks which
 * predefined effect each index plays. The perform test reads the haptic feedback constant recorded
 * on the activity's decor view.
 */
package com.calnetia.common

import android.os.VibrationEffect
import android.os.vibrator.PrebakedSegment
import android.view.HapticFeedbackConstants
import com.my.hustlecastle.AndroidCoreActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVibrator
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class HapticEngineTest {

    @Test
    fun vibrateMapsIndexToPredefinedEffect() {
        Robolectric.buildActivity(AndroidCoreActivity::class.java).setup()
        HapticEngine.initializeVibratorService()
        // Read once; the checks below look at it again after each vibrate and expect exactly one
        // segment each time.
        val played = ReflectionHelpers.getStaticField<List<Any>>(ShadowVibrator::class.java, "vibrationEffectSegments")
        // Indices 0, 1, 2 and 5 give click, double click, tick and heavy click, in that order.
        assertEquals(
            listOf(VibrationEffect.EFFECT_CLICK, VibrationEffect.EFFECT_DOUBLE_CLICK, VibrationEffect.EFFECT_TICK,
                VibrationEffect.EFFECT_HEAVY_CLICK),
            listOf(0, 1, 2, 5).map { HapticEngine.vibrate(it); (played.single() as PrebakedSegment).effectId }
        )
        // an unmapped index plays nothing
        HapticEngine.vibrate(3)
        // The heavy click from index 5 is still the only segment, since index 3 replaced nothing.
        assertEquals(VibrationEffect.EFFECT_HEAVY_CLICK, (played.single() as PrebakedSegment).effectId)
    }

    @Test
    fun performAsksDecorViewForFeedback() {
        // This activity's decor view is the one expected to record the feedback.
        val activity = Robolectric.buildActivity(AndroidCoreActivity::class.java).setup().get()
        HapticEngine.perform(HapticFeedbackConstants.LONG_PRESS)
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(activity.window.decorView).lastHapticFeedbackPerformed())
    }
}
