/*
 * Plays predefined vibration effects and view haptic feedback for the Unity activity.
 * initializeVibratorService has to run before vibrate: it gets the default vibrator (through
 * VibratorManager on API 31 and up, through the older vibrator service below that) and builds the
 * index-to-effect map once. On API levels below 29 it returns early and leaves both fields null.
 * perform goes through the activity's decor view and needs no setup.
 */
package com.calnetia.common;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public final class HapticEngine {
    private static Vibrator vibrator;
    private static HashMap<Integer, VibrationEffect> effects;

    public static void initializeVibratorService() {
        // VibrationEffect.createPredefined needs API 29, so older devices get neither a vibrator
        // nor an effect map.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        if (vibrator == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                VibratorManager manager = (VibratorManager)UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                vibrator = manager.getDefaultVibrator();
            }
            else {
                vibrator = (Vibrator)UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
            }
        }

        // The map is built only on the first call, so repeated initialization keeps the same
        // effect objects.
        if (effects == null) {
            effects = new HashMap<>();

            // predefined effects, keyed by the index passed to vibrate()
            effects.put(0, VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
            effects.put(1, VibrationEffect.createPredefined(VibrationEffect.EFFECT_DOUBLE_CLICK));
            effects.put(2, VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
            // Indexes 3 and 4, and any others, have no effect mapped; vibrate does nothing for them.
            effects.put(5, VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK));
        }
    }

    public static void vibrate(int idx) {
        // The SDK check here mirrors the early return above, so on older devices the short-circuit
        // keeps the null map from being read; an index such as 3 fails containsKey and nothing
        // plays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && effects.containsKey(idx)) {
            vibrator.vibrate(effects.get(idx));
        }
    }

    /**
     * Performs haptic feedback with a haptic feedback constant on the decor view.
     */
    public static void perform(int constant) {
        UnityPlayer.currentActivity.getWindow().getDecorView().performHapticFeedback(constant);
    }
}
