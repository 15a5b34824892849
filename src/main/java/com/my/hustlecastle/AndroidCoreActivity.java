package com.my.hustlecastle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerForActivityOrService;

/**
 * The launcher: shows the Unity player's view inside a top view group that overlays (edit boxes) go into.
 */
public class AndroidCoreActivity extends Activity {

    public static AndroidCoreActivity instance;

    private FrameLayout topViewGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        UnityPlayer.currentActivity = this;

        UnityPlayerForActivityOrService player = new UnityPlayerForActivityOrService(this);
        View playerView = player.getView();
        topViewGroup = new FrameLayout(this);
        topViewGroup.addView(playerView);
        setContentView(topViewGroup);
        // key events reach the focused view, so the player's view takes the focus
        playerView.setFocusableInTouchMode(true);
        playerView.requestFocus();
    }

    public ViewGroup getTopViewGroup() {
        return topViewGroup;
    }
}
