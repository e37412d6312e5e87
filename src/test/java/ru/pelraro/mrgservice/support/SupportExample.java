/*
 * Opens the screen for category billing in language en. It prints either the shown fragment class
 * and the address its WebView loaded, or the errors the screen broadcast.
 */
package ru.pelraro.mrgservice.support;

import org.junit.Test;

import ru.pelraro.mrgservice.utils.MyComSupportParams;

/**
 * The README's example, not part of the test run: a host app (SupportTestBase sets it up) opens the
 * support screen under Robolectric, against the stand-in support server, and prints what it did.
 */
public class SupportExample extends SupportTestBase {

    @Test
    public void openTheSupportScreen() {
        open(new MyComSupportParams(null, "billing", "en", false));
        // An empty errors list means the open succeeded, so only then are fragment and loadedUrl
        // meaningful.
        System.out.println(errors.isEmpty()
                ? "The screen shows " + fragment().getClass().getSimpleName() + ", its WebView loaded " + loadedUrl()
                : "The screen broadcast the error: " + errors);
    }
}
