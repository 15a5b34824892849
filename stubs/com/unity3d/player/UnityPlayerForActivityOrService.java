// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayerForActivityOrService); the engine is
// not rebuilt. Its view is the first commit's input view p; injectEvent records each event and answers true.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.InputEvent;

import com.unity3d.player.a.p;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayerForActivityOrService {
    final Context context;

    private final p view;

    public final List<InputEvent> events = new ArrayList<InputEvent>();

    public UnityPlayerForActivityOrService(Context context) {
        this.context = context;
        this.view = new p(context, this);
    }

    public p getView() {
        return view;
    }

    public boolean injectEvent(InputEvent event) {
        events.add(event);
        Log.i("UnityPlayer", "injectEvent " + event);
        return true;
    }
}
