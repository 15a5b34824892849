/*
 * On DownloadManager's completion broadcast, looks up the finished download by id, reads its
 * status and the last path segment of its URI, and passes the result to the support fragment's web
 * view. It does this by loading a dispatchMrgsEvent('file_download', ...) JavaScript call. The
 * event has type "success" or "fail" and an attachment_id that is the path segment, written as a
 * number when it parses as a long and as a quoted JSON string otherwise. Nothing is dispatched
 * when the fragment is not added or its web view is null.
 */
package download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

import app.tickets.Logger;
import games.my.support.internal.ui.support.v2.SupportWidgetFragment;

public final class DownloadCompleteReceiver extends BroadcastReceiver {
    public final SupportWidgetFragment fragment;

    public DownloadCompleteReceiver(SupportWidgetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean successful = false;
        if(intent != null && this.fragment != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // A missing extra yields -1, which skips the query and leads to a fail event with
            // attachment_id -1.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            String fileName = null;
            if(downloadId > -1L) {
                DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);
                try {
                    // An empty cursor leaves successful false and fileName null.
                    if(cursor.moveToFirst()) {
                        // the status is kept even if reading the file name fails afterwards
                        successful = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                        // For example, a URI ending in /files/4821 gives "4821", later written as
                        // attachment_id 4821.
                        fileName = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI))).getLastPathSegment();
                    }
                }
                catch(Throwable e) {
                    Logger.log("a", e, () -> "Couldn't get file name from cursor");
                }
                finally {
                    // The cursor is closed whether or not reading it threw.
                    cursor.close();
                }
            }

            if(fileName == null) {
                // "-1" parses as a long, so the event carries the number -1.
                fileName = "-1";
            }

            if(fragment.isAdded() && fragment.webView != null) {
                StringBuilder script = new StringBuilder();
                script.append("javascript:dispatchMrgsEvent('file_download', ");
                if(successful) {
                    script.append("{\"type\": \"success\", \"attachment_id\": ");
                }
                else {
                    script.append("{\"type\": \"fail\", \"attachment_id\": ");
                }
                script.append(attachmentIdLiteral(fileName));
                script.append("}");
                script.append(")");
                fragment.webView.loadUrl(script.toString());
            }
        }
    }

    private static String attachmentIdLiteral(String value) {
        try {
            // Worked cases: "4821" gives 4821, "007" gives 7, and "report.pdf" fails to parse and
            // becomes the quoted literal "report.pdf", with quotes and backslashes escaped so it
            // stays one string literal inside the script.
            return Long.toString(Long.parseLong(value));
        }
        catch(NumberFormatException e) {
            return JSONObject.quote(value);
        }
    }
}
