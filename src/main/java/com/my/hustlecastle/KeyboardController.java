package com.my.hustlecastle;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

/**
 * Watches the window insets at the layout's root view for the soft keyboard (IME) and reports each change
 * of its shown state or size through NativeEditBoxHandler.sendKeyboardStateToUnity. The IME insets are
 * read from R on; below R the keyboard is not watched.
 */
public class KeyboardController {

    private static View rootView = null;

    private static boolean opened = false;

    private static int keyboardWidth = 0;

    private static int keyboardHeight = 0;

    public static void initialize(RelativeLayout layout) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        rootView = layout.getRootView();
        // the root sees the insets before any view consumes them; its own handling still runs
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                boolean shown = insets.isVisible(WindowInsets.Type.ime());
                int width = shown ? v.getWidth() : 0;
                int height = shown ? insets.getInsets(WindowInsets.Type.ime()).bottom : 0;
                if (shown != opened || width != keyboardWidth || height != keyboardHeight) {
                    boolean oldShown = opened;
                    opened = shown;
                    keyboardWidth = width;
                    keyboardHeight = height;
                    NativeEditBoxHandler.sendKeyboardStateToUnity(oldShown);
                }
                return v.onApplyWindowInsets(insets);
            }
        });
    }

    public static void destroy() {
        if (rootView != null) {
            rootView.setOnApplyWindowInsetsListener(null);
            rootView = null;
        }
    }

    public static boolean isKeyboardOpened() {
        return opened;
    }

    public static int getCurrentKeyboardLeft() {
        return 0;
    }

    public static int getCurrentKeyboardWidth() {
        return keyboardWidth;
    }

    public static int getCurrentKeyboardHeight() {
        return keyboardHeight;
    }
}
