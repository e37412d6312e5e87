// Stand-in for the core SDK's MRGService (the core SDK can't be had here): keeps the app context
// and the app id that the host app gives at start.
package ru.pelraro.mrgservice;

import android.content.Context;

public class MRGService {
    private static Context appContext;
    private static String appId;

    public static void start(Context context, String appId) {
        MRGService.appContext = context.getApplicationContext();
        MRGService.appId = appId;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getAppId() {
        return appId;
    }
}
