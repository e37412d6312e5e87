/*
 * Checks the V1 page address and that the server accepts its signature. Project p1 makes AUTO pick
 * V1, and the signed query must open the page for user u1.
 */
package ru.pelraro.mrgservice.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

public class SupportFragmentV1Test extends SupportTestBase {

    @Test
    public void autoOpensTheSignedV1PageForTheUser() throws Exception {
        MRGSMyComSupport.init("p1", server.url());
        open(new MyComSupportParams(null, "billing", "en", false));
        String url = loadedUrl();
        // The sign is 32 lowercase hex digits and the parameters come in a fixed order.
        assertTrue(url, url.matches(server.url() + "/v1\\?project=p1&game=game1&user=u1&timestamp=\\d+&sign=[0-9a-f]{32}&category=billing&language=en"));
        assertTrue(get(url).startsWith("200 <html><body><p>user: u1</p><p>language: en</p><p>category: billing</p>"));
        // Changing only the user breaks the signature, so the server answers 403.
        assertEquals("403 {\"error\": \"wrong signature\"}", get(url.replace("user=u1", "user=u2")));
    }

    @Test
    @Config(qualifiers = "ar")
    public void signsWithLatinDigitsUnderAnArabicLocale() throws Exception {
        MRGSMyComSupport.init("p1", server.url());
        open(new MyComSupportParams(null, null, "ar", false));
        assertTrue(get(loadedUrl()).startsWith("200 "));
    }
}
