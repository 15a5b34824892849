/*
 * Shows one native text field for Unity and keeps its text in step in both directions. The
 * constructor builds the EditText from the create message, adds it to the given layout and hooks a
 * watcher that reports every edit through NativeEditBoxHandler.sendMessageToUnity. Unity's later
 * commands come back through receiveMessageFromUnity and are chosen by their "msg" value. On
 * removal the box takes its view out of the layout and drops itself from NativeEditBoxHandler
 * under its id.
 */
package com.my.hustlecastle;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An EditText placed in the edit box layout as Unity's create message says (x, y, width, height, text).
 * Typed text goes to Unity as "TextChanged"; Unity sends "SetText" and "RemoveEdit".
 */
public class NativeEditBox {

    private static final String MSG_TEXT_CHANGED = "TextChanged";

    private static final String MSG_SET_TEXT = "SetText";

    private static final String MSG_REMOVE = "RemoveEdit";

    private final RelativeLayout layout;

    private final int id;

    private final EditText editText;

    public NativeEditBox(RelativeLayout layout, int id, JSONObject createMsg) {
        this.layout = layout;
        this.id = id;

        // When the message has no "width" or "height", the box wraps its content in that
        // direction.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                createMsg.optInt("width", ViewGroup.LayoutParams.WRAP_CONTENT),
                createMsg.optInt("height", ViewGroup.LayoutParams.WRAP_CONTENT));
        // optInt gives 0 for a missing "x" or "y", so such a box sits at the layout's top-left
        // corner.
        lp.leftMargin = createMsg.optInt("x");
        lp.topMargin = createMsg.optInt("y");

        editText = new EditText(layout.getContext());
        // The text is set before the watcher is attached, so the starting text is never reported
        // back to Unity; a missing "text" gives an empty field.
        editText.setText(createMsg.optString("text"));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                JSONObject jsonMsg = new JSONObject();
                try {
                    jsonMsg.put("msg", MSG_TEXT_CHANGED);
                    // The id lets Unity tell which of its edit boxes the text belongs to.
                    jsonMsg.put("id", NativeEditBox.this.id);
                    jsonMsg.put("text", s.toString());
                } catch (JSONException e) { }
                NativeEditBoxHandler.sendMessageToUnity(jsonMsg);
            }
        });
        layout.addView(editText, lp);
    }

    public void receiveMessageFromUnity(JSONObject jsonMsg) {
        String msg = jsonMsg.optString("msg");
        if (msg.equals(MSG_SET_TEXT)) {
            editText.setText(jsonMsg.optString("text"));
        } else if (msg.equals(MSG_REMOVE)) {
            // After this the box is no longer registered, so later messages for this id no longer
            // reach it through NativeEditBoxHandler.
            layout.removeView(editText);
            NativeEditBoxHandler.removeEditBox(id);
        } else {
            Log.w(NativeEditBoxHandler.LOG_TAG, "Unknown message " + msg + ", id : " + id);
        }
    }
}
