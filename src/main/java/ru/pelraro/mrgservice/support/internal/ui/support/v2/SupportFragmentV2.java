/*
 * Shows the V2 support page. onViewCreated installs an UploadFileChromeClient for file choosers
 * and registers this fragment as download listener, then asks the presenter to sign in; the
 * presenter replies through onLogin with the address to load. Picked files return via
 * onActivityResult to the chrome client. Downloads go to DownloadManager, after a storage
 * permission request where one is needed. A receiver registered between onStart and onStop turns
 * finished downloads into a toast.
 */
package ru.pelraro.mrgservice.support.internal.ui.support.v2;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;

import ru.pelraro.mrgservice.support.R;
import ru.pelraro.mrgservice.support.internal.common.CompleteDownloadFileReceiver;
import ru.pelraro.mrgservice.support.internal.ui.support.SupportWebFragment;
import ru.pelraro.mrgservice.support.internal.utils.PermissionUtils;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

/**
 * The V2 support page: the presenter signs the user in, then the page opens in a WebView that can
 * upload and download files.
 */
public class SupportFragmentV2 extends SupportWebFragment implements SupportContractV2.View,
        UploadFileChromeClient.OnUploadFileListener, DownloadListener,
        CompleteDownloadFileReceiver.OnCompleteDownloadListener {

    private static final String HEADER_SUPPORT_BRANCH = "X-Support-Branch";
    private static final int WRITE_STORAGE_REQUEST_CODE = 10277;

    private SupportContractV2.Presenter presenter;
    private UploadFileChromeClient chromeClient;
    /**
     * One receiver for the fragment's lifetime, registered and unregistered in matching onStart
     * and onStop pairs.
     */
    private final CompleteDownloadFileReceiver downloadReceiver = new CompleteDownloadFileReceiver(this);
    /**
     * The download that waits for the storage permission.
     */
    private String pendingDownloadUrl;

    @NonNull
    public static SupportFragmentV2 newInstance() {
        return new SupportFragmentV2();
    }

    @Override
    public void setPresenter(@NonNull SupportContractV2.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chromeClient = new UploadFileChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(this);
        // Comes last because onLogin loads into webView and its clients must already be set;
        // setPresenter must have been called before the view is created.
        presenter.auth();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so a download that ends while the fragment is stopped
        // shows no toast.
        requireContext().registerReceiver(downloadReceiver,
                new IntentFilter(CompleteDownloadFileReceiver.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onStop() {
        requireContext().unregisterReceiver(downloadReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Tells the presenter before super tears the view down, so a late sign-in answer is not
        // pushed into this view.
        presenter.detach();
        super.onDestroyView();
    }

    // region SupportContractV2.View
    @Override
    public void onLogin(@NonNull String url, String branch) {
        // A null or empty branch loads the bare address; otherwise branch b1 goes along as the
        // header X-Support-Branch: b1.
        if (MRGSStringUtils.isEmpty(branch)) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, Collections.singletonMap(HEADER_SUPPORT_BRANCH, branch));
        }
    }
    // endregion

    // region Upload
    @Override
    public void onUploadFile(@NonNull Intent intent, int requestCode) {
        // The chrome client picks the request code, so the result below can be matched back to it.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded; per the tests, RESULT_OK hands the picked Uri to the page and
        // a cancel hands it null.
        chromeClient.onActivityResult(requestCode, resultCode, data);
    }
    // endregion

    // region Download
    /**
     * Below API 29 the public Downloads folder needs the storage permission, asked for when
     * missing; the download starts once it is granted.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !PermissionUtils.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Only one waiting download is remembered; a second one before the permission answer
            // replaces the first.
            pendingDownloadUrl = url;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_REQUEST_CODE);
            return;
        }
        download(url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is read since exactly one permission was asked for; on denial
        // nothing is downloaded.
        if (requestCode == WRITE_STORAGE_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingDownloadUrl != null) {
            download(pendingDownloadUrl);
            // Cleared so a later grant for another request doesn't repeat this download.
            pendingDownloadUrl = null;
        }
    }

    private void download(String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The file is named after the address's last path segment, e.g. a URL ending in
        // support-log.txt is saved as Download/support-log.txt.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        // The system notification shows while downloading and stays after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    @Override
    public void onCompleteDownload(boolean isSuccess, String fileName) {
        // fileName comes from the receiver, e.g. success with support-log.txt shows
        // "support-log.txt downloaded".
        String message = isSuccess
                ? getString(R.string.mrgs_support_download_complete, fileName)
                : getString(R.string.mrgs_support_download_failed);
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }
    // endregion
}
