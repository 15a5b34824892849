/*
 * Reports the start of a download to the support fragment's web view. On the custom DOWNLOAD_START
 * broadcast it reads the "file_id" extra and loads dispatchMrgsEvent('file_download', {"type":
 * "start", "attachment_id": ...}). The id is encoded the same way as in DownloadCompleteReceiver.
 * The script runs only while the fragment is added and has a web view.
 */
package download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import games.my.support.internal.ui.support.v2.SupportWidgetFragment;

public final class DownloadStartReceiver extends BroadcastReceiver {
    public final SupportWidgetFragment fragment;

    public DownloadStartReceiver(SupportWidgetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(intent != null) {
            if(this.fragment != null) {
                if("games.my.support.action.DOWNLOAD_START".equals(intent.getAction())) {
                    String fileId = intent.getStringExtra("file_id");
                    if(fileId == null) {
                        // A missing extra becomes the number -1 in the event.
                        fileId = "-1";
                    }

                    if(fragment.isAdded()) {
                        if(fragment.webView != null) {
                            StringBuilder event = new StringBuilder();
                            event.append("{\"type\": \"start\", ");
                            event.append("\"attachment_id\": ");
                            event.append(attachmentIdLiteral(fileId));
                            event.append("}");
                            StringBuilder script = new StringBuilder();
                            script.append("javascript:dispatchMrgsEvent('file_download', ");
                            script.append(event.toString());
                            script.append(")");
                            fragment.webView.loadUrl(script.toString());
                        }
                    }
                }
            }
        }
    }

    private static String attachmentIdLiteral(String value) {
        try {
            // Worked cases: "12" gives 12, while "12a" or " 12" with a leading space fail
            // Long.parseLong and come out as quoted JSON strings.
            return Long.toString(Long.parseLong(value));
        }
        catch(NumberFormatException e) {
            return JSONObject.quote(value);
        }
    }
}
