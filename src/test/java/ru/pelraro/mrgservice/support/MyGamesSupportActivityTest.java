/*
 * Robolectric tests of how MyGamesSupportActivity picks a support page and of how it reports
 * failures. They run against the server from SupportTestBase. Every failing case must both finish
 * the activity and leave its message in errors, and successful ones must leave errors empty.
 */
package ru.pelraro.mrgservice.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.support.internal.common.SupportVersion;
import ru.pelraro.mrgservice.support.internal.ui.support.MyGamesSupportActivity;
import ru.pelraro.mrgservice.support.internal.ui.support.v1.SupportFragmentV1;
import ru.pelraro.mrgservice.support.internal.ui.support.v2.SupportFragmentV2;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

public class MyGamesSupportActivityTest extends SupportTestBase {

    /**
     * No code and no category, language en, fullscreen on.
     */
    private static final MyComSupportParams PARAMS = new MyComSupportParams(null, null, "en", true);

    @Test
    public void showOpensTheSupportFragment() {
        open(PARAMS);
        assertTrue(fragment() instanceof SupportFragmentV2);
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void missingSetUpOrParamsIsBroadcastAndCloses() throws Exception {
        // Started without the params extra, so it closes at once.
        activity = Robolectric.buildActivity(MyGamesSupportActivity.class, new Intent(app, MyGamesSupportActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
        // With the host set-up gone, even valid params fail with the not-initialized error.
        tearDownHost();
        assertTrue(open(PARAMS).isFinishing());
        // The messages arrive separately from the opens, so the test waits for both; their order
        // follows the two opens.
        waitFor(() -> errors.size() == 2);
        assertEquals(Arrays.asList("Extra params is null.", "MRGSSupportModule not initialized."), errors);
    }

    @Test
    public void autoAsksTheServerForTheVersion() {
        open(PARAMS);
        assertTrue(fragment() instanceof SupportFragmentV2);
        // The AUTO open stored the server's answer, V2, back in the singleton.
        assertEquals(SupportVersion.V2, MRGSMyComSupport.getMyComSupport().getSupportVersion());

        // A fresh init resets the version to AUTO under project p1, for which the server picks V1.
        MRGSMyComSupport.init("p1", server.url());
        open(PARAMS);
        assertTrue(fragment() instanceof SupportFragmentV1);
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void unreachableServerIsBroadcastAndCloses() {
        server.stop();
        // With the server stopped, the connection error's own message is what gets broadcast.
        assertTrue(open(PARAMS).isFinishing());
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("refused"));
    }

    @Test
    public void noUserIdIsBroadcastAndCloses() {
        MRGSUsers.instance().setCurrentUserId(null);
        // Every version, AUTO included, must refuse to open without a user id.
        for (SupportVersion version : SupportVersion.values()) {
            MRGSMyComSupport.getMyComSupport().setSupportVersion(version);
            assertTrue(version.name(), open(PARAMS).isFinishing());
        }
        assertEquals(Collections.nCopies(3, "userId cannot be null or empty"), errors);
        // Across the three opens exactly one log line starts with metric -18.
        assertEquals(1, ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("metric -18 ")).count());
    }
}
