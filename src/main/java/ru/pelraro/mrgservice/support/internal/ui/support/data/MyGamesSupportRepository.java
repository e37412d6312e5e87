/*
 * Builds the request bodies for the version check and the sign-in, and posts them through
 * MyGamesSupportApi under api/version and api/auth. Each post comes with a parser that reads the
 * answer's data field. Results and failures reach the given callback on the main thread. Only auth
 * returns its Disposable, so a presenter can drop a sign-in answer that arrives after it detached.
 */
package ru.pelraro.mrgservice.support.internal.ui.support.data;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Disposable;
import ru.pelraro.mrgservice.support.internal.api.MyGamesSupportApi;
import ru.pelraro.mrgservice.support.internal.data.Auth;
import ru.pelraro.mrgservice.support.internal.ui.support.Repository;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

/**
 * Asks the support server through MyGamesSupportApi.
 */
public class MyGamesSupportRepository implements Repository {

    private final MRGSDevice device;

    public MyGamesSupportRepository(@NonNull MRGSDevice device, @NonNull MyComSupportParams params) {
        this.device = device;
    }

    @Override
    public void checkSupportVersion(String projectId, String userId, Callback<Boolean> callback) {
        MRGSMap body = new MRGSMap();
        body.put("project_id", projectId);
        body.put("user_id", userId);
        body.put("os", device.getSystemName());
        body.put("os_version", device.getSystemVersion());
        MyGamesSupportApi.post("api/version", body, new MyGamesSupportApi.Parser<Boolean>() {
            @Override
            public Boolean parse(@NonNull JSONObject answer) {
                // optBoolean gives false when data is missing or not a boolean, so a malformed
                // answer yields false instead of a failure.
                return answer.optBoolean("data");
            }
        }, callback);
    }

    @Override
    public Disposable auth(String projectId,
                           String userId,
                           String deviceId,
                           MRGSMyComSupport.WidgetTheme widgetTheme,
                           String language,
                           List<MRGSMap> credentials,
                           Callback<Auth> callback) {
        MRGSMap body = new MRGSMap();
        body.put("project_id", projectId);
        body.put("user_id", userId);
        body.put("device_id", deviceId);
        body.put("theme", widgetTheme.name().toLowerCase(Locale.US));
        body.put("language", language);
        // A list of MRGSMap entries, which JSONObject serialises as a JSON array of objects.
        body.put("credentials", credentials);
        return MyGamesSupportApi.post("api/auth", body, new MyGamesSupportApi.Parser<Auth>() {
            @Override
            public Auth parse(@NonNull JSONObject answer) {
                JSONObject data = answer.optJSONObject("data");
                // A missing data object gives a successful Response holding null rather than a
                // failure.
                return data == null ? null : new Auth(data.optString("code"));
            }
        }, callback);
    }
}
