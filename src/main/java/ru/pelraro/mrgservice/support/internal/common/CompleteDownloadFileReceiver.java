/*
 * Turns a DownloadManager completion broadcast into one listener call that reports whether the
 * download succeeded and the last path segment of its source URI. onReceive ignores other actions,
 * looks the download id up through a DownloadManager query cursor, and falls back to the file name
 * "-1" when the id, the row or a column can't be read. The listener is fixed at construction, and
 * a null listener makes the receiver do nothing.
 */
package ru.pelraro.mrgservice.support.internal.common;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import ru.pelraro.mrgservice.MRGSLog;

@SuppressWarnings("WeakerAccess")
public class CompleteDownloadFileReceiver extends BroadcastReceiver {

    public static final String TAG = CompleteDownloadFileReceiver.class.getSimpleName();
    public static final String ACTION_DOWNLOAD_COMPLETE = DownloadManager.ACTION_DOWNLOAD_COMPLETE;

    public interface OnCompleteDownloadListener {
        void onCompleteDownload(boolean isSuccess, String fileName);
    }

    private OnCompleteDownloadListener actionListener;

    public CompleteDownloadFileReceiver(OnCompleteDownloadListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || actionListener == null) {
            return;
        }

        String action = intent.getAction();
        if (!ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            return;
        }

        boolean isSuccess = false;
        String fileName = null;
        // A missing extra yields -1, which the next check treats as "no download to look up".
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId > -1) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            // The cursor is closed in finally, so it is released even when reading a column
            // throws.
            Cursor cursor = downloadManager.query(query);
            try {
                if (cursor.moveToFirst()) {
                    isSuccess = cursor.getInt(
                            cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;

                    // The name comes from the source URI column, so a URI ending in
                    // "/files/log.zip" yields "log.zip".
                    String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                    fileName = Uri.parse(uriString).getLastPathSegment();
                }
            } catch (Throwable throwable) {
                MRGSLog.d(TAG + " could not get file name from cursor");
            } finally {
                cursor.close();
            }
        }
        // The listener is called once for every completion broadcast that reaches this point, even
        // when the lookup failed.
        if (fileName == null) {
            fileName = "-1";
        }
        actionListener.onCompleteDownload(isSuccess, fileName);
    }
}
