/*
 * Connects Unity to native Android edit boxes by passing JSON strings in both directions. init
 * records the Unity object name. On the UI thread it then adds one full-screen RelativeLayout to
 * the activity's top view group, only the first time, and re-initializes KeyboardController on
 * that layout. Messages from Unity are decoded on the UI thread: "CreateEdit" builds a
 * NativeEditBox on the layout and stores it under its widget id, and any other message goes to the
 * box already stored under that id. Keyboard changes travel back to Unity as a "ShowKeyboard"
 * message through sendMessageToUnity. All state is static and shared by every caller.
 */
package com.my.hustlecastle;

import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeEditBoxHandler {

    public static final String LOG_TAG = "NativeEditBox";

    private static final String MSG_CREATE = "CreateEdit";

    /** keyboard state message, not belong to widget */
    private static final String MSG_SHOW_KEYBOARD = "ShowKeyboard";

    private static RelativeLayout mainLayout = null;

    private static ViewGroup topViewGroup = null;

    /**
     * Starts empty; init replaces it with the Unity object name that UnitySendMessage targets, and
     * the message methods return early while it is still the empty literal.
     */
    private static String unityName = "";

    /**
     * Widget id to edit box; because SparseArray.append falls back to put for a key that is not
     * above the last one, a second create with the same id replaces the earlier entry.
     */
    private static SparseArray<NativeEditBox> mapEditBox = new SparseArray<NativeEditBox>();

    /**
     * init native edit box and keyboard
     */
    public static void init(String unityName) {
        NativeEditBoxHandler.unityName = unityName;
        AndroidCoreActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The controller is torn down before it is initialized again, so calling init
                // twice leaves one live controller.
                KeyboardController.destroy();
                // The overlay layout is created and attached only once and is reused by later init
                // calls.
                if (topViewGroup == null) {
                    topViewGroup = AndroidCoreActivity.instance.getTopViewGroup();

                    mainLayout = new RelativeLayout(AndroidCoreActivity.instance);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    topViewGroup.addView(mainLayout, lp);
                }
                KeyboardController.initialize(mainLayout);
                Log.d(LOG_TAG, "NativeEditBoxHandler.init");
            }
        });
    }

    /**
     * destroy native edit box and keyboard
     */
    public static void destroy() {
        AndroidCoreActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyboardController.destroy();
                Log.d(LOG_TAG, "NativeEditBoxHandler.destroy");
            }
        });
    }

    /**
     * send message to unity
     * @param jsonMsg
     */
    public static void sendMessageToUnity(final JSONObject jsonMsg) {
        // Messages that arrive before init has set a name are dropped.
        if (unityName == "") {
            return;
        }
        AndroidCoreActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unity receives the serialized JSON string in its ReceiveMessageFromNative method
                // on the named object.
                UnityPlayer.UnitySendMessage(unityName, "ReceiveMessageFromNative", jsonMsg.toString());
            }
        });
    }

    /**
     * receive message from unity
     * @param id: widget id
     * @param jsonMsgStr
     */
    public static void receiveMessageFromUnity(final int id, final String jsonMsgStr) {
        if (unityName == "") {
            return;
        }
        AndroidCoreActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(LOG_TAG, "Message from unity : " + jsonMsgStr);
                    JSONObject jsonMsg = new JSONObject(jsonMsgStr);
                    // Malformed JSON or a message without "msg" throws JSONException, which the
                    // empty catch below swallows, so such a message is silently dropped.
                    if (jsonMsg.getString("msg").equals(MSG_CREATE)) {
                        NativeEditBox nativeEditBox = new NativeEditBox(mainLayout, id, jsonMsg);
                        mapEditBox.append(id, nativeEditBox);
                        Log.i(LOG_TAG, "Add EditBox, id : " + id);
                    } else {
                        // Non-create messages for an id that was never created or was already
                        // removed are only logged.
                        NativeEditBox nativeEditBox = getEditBox(id);
                        if (nativeEditBox != null) {
                            nativeEditBox.receiveMessageFromUnity(jsonMsg);
                        } else {
                            Log.e(LOG_TAG, "EditBox not found, id : " + id);
                        }
                    }
                } catch (JSONException e) {}
            }
        });
    }

    public static NativeEditBox getEditBox(int id) {
        return mapEditBox.get(id);
    }

    public static void removeEditBox(int id) {
        mapEditBox.remove(id);

        Log.i(LOG_TAG, "Remove EditBox, id : " + id);
    }

    public static boolean containsAnyEditBox() {
        // True once at least one edit box is registered.
        return unityName != null && mapEditBox.size() > 0;
    }

    /**
     * send keyboard shown state to unity
     */
    public static void sendKeyboardStateToUnity(boolean oldShown) {
        // Worked cases: oldShown false with no boxes sends nothing, while oldShown true with no
        // boxes still sends, so Unity learns that the keyboard closed.
        if (!oldShown && !NativeEditBoxHandler.containsAnyEditBox()) {
            // old keyboard state is closed, and the application doesn't contains any EditBox.
            // so, we should not send any keyboard state to unity.
            // we continue to execute if other situation.
            return;
        }

        Log.d(LOG_TAG, "keyboard state: show " + KeyboardController.isKeyboardOpened() +
                " left: " + KeyboardController.getCurrentKeyboardLeft() +
                " width: " + KeyboardController.getCurrentKeyboardWidth() +
                " height: " + KeyboardController.getCurrentKeyboardHeight());

        JSONObject jsonMsg = new JSONObject();
        try {
            jsonMsg.put("msg", MSG_SHOW_KEYBOARD);
            jsonMsg.put("show", KeyboardController.isKeyboardOpened());
            jsonMsg.put("keyboardLeft", KeyboardController.getCurrentKeyboardLeft());
            jsonMsg.put("keyboardWidth", KeyboardController.getCurrentKeyboardWidth());
            jsonMsg.put("keyboardHeight", KeyboardController.getCurrentKeyboardHeight());
        } catch (JSONException e) { }
        NativeEditBoxHandler.sendMessageToUnity(jsonMsg);
    }
}
