/*
 * Answers whether the app holds a permission, treating permissions that the running OS version
 * does not define as granted. checkSelfPermission consults the minimum-SDK table through
 * permissionExists, then asks PermissionChecker, choosing the call by the app's target SDK, which
 * is read once and cached in a static field.
 */
package ru.pelraro.mrgservice.support.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.PermissionChecker;

import ru.pelraro.mrgservice.MRGSLog;

public class PermissionUtils {
    /**
     * First API level at which each listed permission exists; permissions not listed are assumed
     * to exist on every version.
     */
    private static final SimpleArrayMap<String, Integer> MIN_SDK_PERMISSIONS = new SimpleArrayMap<>(5);
    /**
     * Zero means not read yet; the first call with a context fills it from the application info.
     */
    private static int targetSdkVersion = 0;

    static {
        MIN_SDK_PERMISSIONS.put("android.permission.READ_EXTERNAL_STORAGE", Build.VERSION_CODES.JELLY_BEAN);
        MIN_SDK_PERMISSIONS.put("android.permission.READ_CALL_LOG", Build.VERSION_CODES.JELLY_BEAN);
        MIN_SDK_PERMISSIONS.put("android.permission.WRITE_CALL_LOG", Build.VERSION_CODES.JELLY_BEAN);
        MIN_SDK_PERMISSIONS.put("android.permission.USE_SIP", Build.VERSION_CODES.GINGERBREAD);
        MIN_SDK_PERMISSIONS.put("android.permission.BODY_SENSORS", Build.VERSION_CODES.KITKAT_WATCH);
    }

    public static boolean checkSelfPermission(@Nullable Context context, @Nullable String permission) {
        // A null context or permission counts as not granted.
        if (context == null || permission == null) {
            return false;
        }
        // For example BODY_SENSORS on API 19, below KITKAT_WATCH, returns true without any check.
        if (!permissionExists(permission)) {
            return true;
        }
        try {
            if (targetSdkVersion == 0) {
                targetSdkVersion = context.getApplicationContext().getApplicationInfo().targetSdkVersion;
            }
            // Targets above 22 use PermissionChecker's own check, and older targets its calling or
            // self check; both also see a permission revoked through app ops.
            if (targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
                return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                return PermissionChecker.checkCallingOrSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Throwable e) {
            MRGSLog.error("Exception: checkSelfPermission() called with: context = [" + context +
                    "], permission = [" + permission + "]", e);
        }
        return false;
    }

    private static boolean permissionExists(@NonNull String permission) {
        Integer minSdk = MIN_SDK_PERMISSIONS.get(permission);
        return minSdk == null || minSdk <= Build.VERSION.SDK_INT;
    }
}
