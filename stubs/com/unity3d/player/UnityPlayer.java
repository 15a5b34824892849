// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer; the engine is not rebuilt.
// It keeps (and logs) every message that reaches the game so a run can read them.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each entry: { game object, method, message }. */
    public static final List<String[]> sentMessages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[] { gameObject, method, message });
        Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
