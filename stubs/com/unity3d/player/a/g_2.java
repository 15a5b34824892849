// Stand-in for the Unity engine's overlay state (com.unity3d.player.a.g_2); the engine is not rebuilt.
package com.unity3d.player.a;

public class g_2 {
    public float a;
}
