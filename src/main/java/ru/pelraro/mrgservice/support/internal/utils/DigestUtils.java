/*
 * Builds a request signature as the MD5 of the project id, game id, token and timestamp
 * concatenated with today's UTC date.
 */
package ru.pelraro.mrgservice.support.internal.utils;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import ru.pelraro.mrgservice.MRGS;

public class DigestUtils {
    @NonNull
    public static String getSignature(@NonNull String projectId, @NonNull String gameId,
                                      @NonNull String token, @NonNull String timestamp) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar c = Calendar.getInstance(tz);
        // Produces eight zero-padded Latin digits in day, month, four-digit year order, whatever
        // the device's locale.
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy", Locale.US);
        df.setTimeZone(tz);
        // Parts are joined without separators, so "a"+"bc" signs the same as "ab"+"c", and the
        // date part changes at UTC midnight, so identical inputs sign differently on the next day.
        return MRGS.md5(projectId + gameId + token + timestamp + df.format(c.getTime()));
    }
}
