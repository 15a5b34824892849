// Stand-in for the Unity engine's view (com.unity3d.player.T) that p hosts; the engine is not rebuilt.
// Field a is the overlay p asks before forwarding touch and motion events.
package com.unity3d.player;

import android.view.View;

import com.unity3d.player.a.g_2;

public class T extends View {
    public g_2 a;

    public T(UnityPlayerForActivityOrService player) {
        super(player.context);
    }
}
