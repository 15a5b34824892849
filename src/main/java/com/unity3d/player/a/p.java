/*
 * FrameLayout that holds a single child built from the player and passes each key, touch and
 * generic motion event to the player's injectEvent, returning its result. Touch and generic motion
 * events are checked first against a value on the child's field a. When that object exists and its
 * value is above zero, the method returns false and the player never sees the event. Key events
 * get no such check.
 */
package com.unity3d.player.a;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.unity3d.player.T;
import com.unity3d.player.UnityPlayerForActivityOrService;

public final class p extends FrameLayout {
   public final UnityPlayerForActivityOrService a;
   public final T b;

   public p(Context context, UnityPlayerForActivityOrService player) {
      super(context);
      // The player is stored in a before the child is constructed from it.
      this.b = new T(this.a = player);
      this.addView(this.b);
   }

   @Override
   public final boolean onGenericMotionEvent(MotionEvent event) {
      g_2 overlay = this.b.a;
      // events are swallowed while the overlay reports a positive value
      if (overlay != null && overlay.a > 0.0F) {
         // Returning false marks the event as unhandled by this view.
         return false;
      }
      return this.a.injectEvent(event);
   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      return this.a.injectEvent(event);
   }

   @Override
   public final boolean onKeyLongPress(int keyCode, KeyEvent event) {
      return this.a.injectEvent(event);
   }

   @Override
   public final boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
      return this.a.injectEvent(event);
   }

   @Override
   public final boolean onKeyUp(int keyCode, KeyEvent event) {
      return this.a.injectEvent(event);
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      g_2 overlay = this.b.a;
      // events are swallowed while the overlay reports a positive value
      if (overlay != null && overlay.a > 0.0F) {
         return false;
      }
      return this.a.injectEvent(event);
   }
}
