/*
 * Builds the support server's page addresses and runs its JSON POST requests, all relative to the
 * server URL stored in the MRGSMyComSupport singleton. home and category attach a sign-in code
 * plus OS name and version; v1 attaches an arbitrary query. post sends the body on a shared
 * background pool through request. The Parser turns the answer into a value, and the outcome is
 * handed to the Callback on the main looper. The returned Disposable shares a flag with that
 * delivery step so the caller can drop the answer.
 */
package ru.pelraro.mrgservice.support.internal.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.mrgservice.MRGSMyComSupport;

/**
 * The support server's pages and requests, at the address that the host gave MRGSMyComSupport.
 * Requests run off the main thread, and their answer or failure comes back on it.
 */
public class MyGamesSupportApi {

    /**
     * Reads what a request needs from the server's JSON answer.
     */
    public interface Parser<T> {
        T parse(@NonNull JSONObject answer) throws JSONException;
    }

    /**
     * A cached pool creates threads as requests arrive and reuses idle ones, so concurrent posts
     * never queue behind each other.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    @NonNull
    public static Uri home(String code, String osName, String osVersion) {
        return withCode(server().path("/"), code, osName, osVersion);
    }

    @NonNull
    public static Uri category(String code, String category, String osName, String osVersion) {
        // appendPath encodes the category as one segment, so a slash inside it cannot add a level.
        return withCode(server().appendPath("category").appendPath(category), code, osName, osVersion);
    }

    private static Uri withCode(Uri.Builder builder, String code, String osName, String osVersion) {
        return builder.appendQueryParameter("code", code)
                .appendQueryParameter("os", osName)
                .appendQueryParameter("os_version", osVersion)
                .build();
    }

    /**
     * The V1 page; the query parameters whose value is null are left out.
     */
    @NonNull
    public static Uri v1(@NonNull Map<String, String> query) {
        // Parameters go in the map's iteration order, so callers pass a LinkedHashMap when order
        // matters.
        Uri.Builder builder = server().appendPath("v1");
        for (Map.Entry<String, String> parameter : query.entrySet()) {
            if (parameter.getValue() != null) {
                builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
        }
        return builder.build();
    }

    private static Uri.Builder server() {
        // Parsed afresh on every call, so a later init with a new address takes effect
        // immediately; before init this throws a NullPointerException.
        return Uri.parse(MRGSMyComSupport.getMyComSupport().getServerUrl()).buildUpon();
    }

    /**
     * Posts the body as JSON. An error status or an "error" in the answer reaches onFailure with
     * its message.
     */
    @NonNull
    public static <T> Disposable post(@NonNull String path, @NonNull Map<String, Object> body,
                                      @NonNull final Parser<T> parser, @NonNull final Callback<T> callback) {
        final String url = server().appendEncodedPath(path).build().toString();
        final String json = new JSONObject(body).toString();
        // Delivery goes through the main looper so callbacks can touch views directly.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Shared between the returned Disposable and the delivery runnable below; it is the only
        // link between them.
        final AtomicBoolean disposed = new AtomicBoolean();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Response<T> response = null;
                Exception failure = null;
                try {
                    response = new Response<>(parser.parse(request(url, json)));
                } catch (Exception e) {
                    failure = e;
                }
                final Response<T> result = response;
                final Exception error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread at delivery time, so dispose called any time
                        // before this runnable runs suppresses both callbacks.
                        if (disposed.get()) {
                            return;
                        }
                        if (error != null) {
                            callback.onFailure(error);
                        } else {
                            // The data may be null when the parser found nothing, which still
                            // counts as a response, not a failure.
                            callback.onResponse(result);
                        }
                    }
                });
            }
        });
        return new Disposable() {
            @Override
            public void dispose() {
                disposed.set(true);
            }
        };
    }

    private static JSONObject request(String url, String json) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Required for POST with a body; getOutputStream below relies on it.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // Sends the request and blocks until the status line arrives; connection errors such
            // as a refused connection surface here or at getOutputStream as IOException.
            int status = connection.getResponseCode();
            // Statuses of 400 and above have their body on the error stream, which may be null;
            // read then returns an empty string.
            String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            // A body that isn't a JSON object, such as an HTML error page, becomes an empty object
            // so the status decides the outcome.
            JSONObject answer = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
            // Status 200 without error passes; 404 with {"error":"not found"} throws "not found";
            // 500 with a text body throws "HTTP 500"; a 200 carrying an error also throws.
            String error = answer.optString("error", status < 400 ? null : "HTTP " + status);
            if (error != null) {
                throw new IOException(error);
            }
            return answer;
        } finally {
            // Runs on success and on every throw, so the connection is released either way.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            // Lets callers treat a missing error stream as an empty body.
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        // Decodes the collected bytes as UTF-8 in one go, so a multi-byte character split across
        // buffer reads stays intact.
        return bytes.toString("UTF-8");
    }
}
