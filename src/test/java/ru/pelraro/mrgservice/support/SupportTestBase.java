/*
 * Sets each Robolectric test up the way a host app would. It starts a local support server with V2
 * on for project "p2", starts the core service as "game1" with user "u1", and points
 * MRGSMyComSupport at that server. It also records the ERROR extra of every CALLBACK local
 * broadcast in errors. Subclasses call open() to launch the screen, then inspect it through
 * fragment(), webView() and loadedUrl(). waitFor runs queued main-looper work between checks, and
 * tearDownHost undoes the static setup.
 */
package ru.pelraro.mrgservice.support;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.support.internal.ui.support.MyGamesSupportActivity;
import ru.pelraro.mrgservice.utils.MyComSupportParams;
import supportserver.SupportServer;

/**
 * Sets up what a host app does (the core stand-in, a user, MRGSMyComSupport against the stand-in
 * support server with V2 on for "p2") and opens the screen as MyGamesSupportActivity.show() does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SupportTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Gets one entry per CALLBACK broadcast; the entry is null when the intent carries no ERROR
     * extra.
     */
    protected final List<String> errors = new ArrayList<>();
    protected SupportServer server;
    protected MyGamesSupportActivity activity;

    @Before
    public void setUpHost() throws Exception {
        // Port 0 lets the OS pick a free port, so the address is known only from server.url(),
        // which is why init comes after this line.
        server = SupportServer.start(0, "p2");
        MRGService.start(app, "game1");
        MRGSUsers.instance().setCurrentUserId("u1");
        MRGSMyComSupport.init("p2", server.url());
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getStringExtra(MyGamesSupportActivity.ERROR));
            }
        }, new IntentFilter(MyGamesSupportActivity.CALLBACK));
    }

    @After
    public void tearDownHost() throws Exception {
        server.stop();
        // Clears the private static field instance so no object made against this now-stopped
        // server stays reachable through it in the next test.
        Field instance = MRGSMyComSupport.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Opens the screen from the intent that show() starts, and waits for the server's answers. */
    protected MyGamesSupportActivity open(MyComSupportParams params) {
        MyGamesSupportActivity.show(app, params);
        // Robolectric only records the intent that show() starts, so the activity is built from
        // that recorded intent below.
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(MyGamesSupportActivity.class, intent).setup().get();
        // Stops when the activity is finishing (an error path) or the fragment's WebView has a
        // loaded URL; && binds tighter than ||.
        waitFor(() -> activity.isFinishing() || webView() != null && shadowOf(webView()).getLastLoadedUrl() != null);
        return activity;
    }

    protected Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected WebView webView() {
        Fragment fragment = fragment();
        // Gives null while there is no fragment or its view is not created yet, so waitFor can
        // poll this without a NullPointerException.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.web_view);
    }

    protected String loadedUrl() {
        assertNotNull("no page loaded", webView());
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** Asks the stand-in server for a page: its status, a space and its body. */
    protected static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        // For a status of 400 or more, getInputStream throws and the body is only on the error
        // stream; for example, an unknown sign-in code yields "403 {"error": "unknown code"}".
        InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        return status + " " + new String(body.readAllBytes(), StandardCharsets.UTF_8);
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Allows 500 rounds with a 10 ms sleep after each failed check, so a little over 5 seconds
        // before failing.
        for (int i = 0; i < 500; i++) {
            // Runs the tasks queued on the main looper so that work the activity has posted takes
            // effect before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
