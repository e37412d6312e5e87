/*
 * Connects a WebView file input to a system content picker. When the WebView asks for a file, the
 * pending value callback is stored and the listener is asked to launch a chooser for images and
 * videos under a fixed request code. The host must forward its onActivityResult here, which
 * delivers the picked URIs to whichever callback is pending and then clears it.
 */
package ru.pelraro.mrgservice.support.internal.ui.support.v2;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSLog;

class UploadFileChromeClient extends WebChromeClient {
    private static final String TAG = UploadFileChromeClient.class.getSimpleName();
    /**
     * Request code given to the listener with the chooser intent and matched in onActivityResult;
     * results with any other code are ignored.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10276;

    /**
     * Single-URI callback from the openFileChooser overloads, while uploadMessageAboveL holds the
     * array callback from onShowFileChooser; one of each is kept, and a new request replaces the
     * stored one.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private OnUploadFileListener listener;

    UploadFileChromeClient(@NonNull OnUploadFileListener listener) {
        this.listener = listener;
    }

    /**
     * Not overrides: these run only if the WebView calls a method with this exact signature, and
     * both just store the callback and open the chooser, ignoring acceptType and capture.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        uploadMessage = uploadMsg;
        openImageChooser();
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMessage = uploadMsg;
        openImageChooser();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        uploadMessageAboveL = filePathCallback;
        openImageChooser();
        // Returning true tells the WebView this client will invoke filePathCallback, which
        // onActivityResultAboveL later does.
        return true;
    }

    private void openImageChooser() {
        if (listener != null) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // From KitKat the type is left open and EXTRA_MIME_TYPES narrows it to images and
            // videos.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                i.setType("*/*");
                i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            } else {
                i.setType("image/*|video/*");
            }
            listener.onUploadFile(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE) {
            return;
        }

        // With no pending callback there is nothing to deliver to.
        if (uploadMessage == null && uploadMessageAboveL == null) {
            return;
        }

        Uri data = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                data = intent.getData();
            }
        }

        MRGSLog.vp(TAG + " onActivityResult data: " + data);

        // The array callback is served first when both are pending; data computed above is then
        // only logged.
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(resultCode, intent);
        } else if (uploadMessage != null) {
            // A cancelled or empty result delivers null, and the callback is cleared so it is
            // answered once.
            uploadMessage.onReceiveValue(data);
            uploadMessage = null;
        }
    }

    private void onActivityResultAboveL(int resultCode, Intent intent) {
        Uri[] results = null;
        // With clip data the result holds one URI per item, but a non-null data string then
        // replaces it with a single parsed URI; cancelled or empty results deliver null.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    public interface OnUploadFileListener {
        void onUploadFile(@NonNull Intent intent, int requestCode);
    }
}
