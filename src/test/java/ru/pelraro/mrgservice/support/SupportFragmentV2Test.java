/*
 * Robolectric tests of the V2 fragment. They cover sign-in and the address it loads with its
 * branch header, a code passed in params, Back through the WebView history, and a server error.
 * They also cover file upload results, download enqueueing with its completion toast, and the
 * storage permission check used for downloads on older APIs.
 */
package ru.pelraro.mrgservice.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.support.internal.common.SupportVersion;
import ru.pelraro.mrgservice.support.internal.ui.support.v2.SupportFragmentV2;
import ru.pelraro.mrgservice.support.internal.utils.PermissionUtils;
import ru.pelraro.mrgservice.utils.MyComSupportParams;
import supportserver.SupportServer;

public class SupportFragmentV2Test extends SupportTestBase {

    private static final MyComSupportParams PARAMS = new MyComSupportParams(null, null, "en", false);

    @Test
    public void signsInAndOpensTheCategoryPage() throws Exception {
        // Night mode makes the default SYSTEM theme reach the page as dark.
        RuntimeEnvironment.setQualifiers("+night");
        MRGSMyComSupport support = MRGSMyComSupport.getMyComSupport();
        support.setSupportVersion(SupportVersion.V2);
        support.setSupportBranch("b1");
        MRGSMyComSupport.Credential credential = new MRGSMyComSupport.Credential("vk", "t1");
        // Two credentials with the same network and token; the page below counts one.
        support.setAuthentications(Arrays.asList(credential, new MRGSMyComSupport.Credential("vk", "t1")));
        open(new MyComSupportParams(null, "billing", "ru", false));

        // The code comes from the sign-in answer and os is Android.
        assertTrue(loadedUrl(), loadedUrl().matches(server.url() + "/category/billing\\?code=[-0-9a-f]+&os=Android&os_version=.+"));
        assertEquals(Collections.singletonMap("X-Support-Branch", "b1"), shadowOf(webView()).getLastAdditionalHttpHeaders());
        // Only the part before the first form input is compared.
        assertEquals("200 <html><body><p>user: u1</p><p>theme: dark</p><p>language: ru</p><p>category: billing</p>"
                + "<p>credentials: 1</p>", get(loadedUrl()).split("<input")[0]);
    }

    @Test
    public void codeInParamsOpensItsPageWithoutSignIn() throws Exception {
        // Even with V1 set, a code in the params opens the V2 fragment with that code and no
        // sign-in.
        MRGSMyComSupport.getMyComSupport().setSupportVersion(SupportVersion.V1);
        open(new MyComSupportParams("c1", null, null, false));
        assertTrue(fragment() instanceof SupportFragmentV2);
        assertEquals(server.url() + "/?code=c1&os=Android&os_version=15", loadedUrl());
        // c1 is not known to the server, so the page rejects it; this shows the code is used as
        // given.
        assertEquals("403 {\"error\": \"unknown code\"}", get(loadedUrl()));
    }

    @Test
    public void backGoesToThePreviousPageThenCloses() {
        open(PARAMS);
        shadowOf(webView()).pushEntryToHistory(loadedUrl());
        // Two history entries, so canGoBack holds only for the first Back.
        shadowOf(webView()).pushEntryToHistory(server.url() + SupportServer.FILE_PATH);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The first Back went back in the WebView instead of closing.
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        // With no more history the second Back closes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverRefusalIsBroadcastAndCloses() {
        // api/auth now resolves under /missing, and the server's "not found" error message is what
        // gets broadcast.
        MRGSMyComSupport.init("p2", server.url() + "/missing").setSupportVersion(SupportVersion.V2);
        assertTrue(open(PARAMS).isFinishing());
        assertEquals(Collections.singletonList("not found"), errors);
    }

    @Test
    public void pickedFileReachesThePage() {
        open(PARAMS);
        WebChromeClient client = shadowOf(webView()).getWebChromeClient();
        List<Uri[]> received = new ArrayList<>();
        Uri file = Uri.parse("content://files/1");
        // One chooser round ends with OK and one with a cancel.
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // true means the client took over the chooser and will call back with the result.
            assertTrue(client.onShowFileChooser(webView(), received::add, null));
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            // Both rounds return the same data Intent; only the OK one may reach the page.
            shadowOf(activity).receiveResult(chooser.intent, resultCode, new Intent().setData(file));
        }
        assertEquals(2, received.size());
        assertEquals(Collections.singletonList(file), Arrays.asList(received.get(0)));
        // A cancelled choice still answers the page, with null.
        assertNull(received.get(1));
    }

    @Test
    public void downloadIsEnqueuedAndItsEndShown() {
        open(PARAMS);
        String url = server.url() + SupportServer.FILE_PATH;
        // Called directly, as the WebView would when a link starts a download.
        shadowOf(webView()).getDownloadListener().onDownloadStart(url, "", "", "text/plain", 12);
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        // The saved name is the address's last path segment.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/support-log.txt"));

        for (int status : new int[]{DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED}) {
            shadowOf(request).setStatus(status);
            // Download id 0 is the id of the request enqueued above.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
            // The toast appears after the broadcast is handled, so the test waits for it.
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            String expected = status == DownloadManager.STATUS_SUCCESSFUL ? "support-log.txt downloaded" : "Download failed";
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
            // Reset so the next round waits for a fresh toast.
            ShadowToast.reset();
        }
    }

    /** The storage permission that the download asks for below API 29, for an app that targets 22. */
    @Test
    public void legacyTargetSeesStoragePermissionRevokedThroughAppOps() {
        // An app targeting 22 has no runtime permission prompts, so the permission can be granted
        // while its app op is off.
        app.getApplicationInfo().targetSdkVersion = 22;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionUtils.checkSelfPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // PermissionUtils also consults AppOps, so an ignored op counts as not granted despite the
        // granted permission.
        assertFalse(PermissionUtils.checkSelfPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
