// Stand-in for the core SDK's MRGSDevice (the core SDK can't be had here): the system's name and
// version, and an OpenUDID made once and kept in the app's preferences for the install.
package ru.pelraro.mrgservice;

import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class MRGSDevice {
    private static final MRGSDevice INSTANCE = new MRGSDevice();

    public interface CallbackOpenUDID {
        void result(String openUdid);
    }

    public static MRGSDevice instance() {
        return INSTANCE;
    }

    public String getSystemName() {
        return "Android";
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public void getOpenUDID(CallbackOpenUDID callback) {
        SharedPreferences preferences = MRGService.getAppContext().getSharedPreferences("mrgs_device", 0);
        String openUdid = preferences.getString("open_udid", null);
        if (openUdid == null) {
            openUdid = UUID.randomUUID().toString();
            preferences.edit().putString("open_udid", openUdid).apply();
        }
        callback.result(openUdid);
    }
}
