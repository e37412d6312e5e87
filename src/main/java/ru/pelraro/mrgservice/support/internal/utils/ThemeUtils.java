/*
 * Maps the night-mode bits of a context's configuration to a widget theme, so the presenter can
 * replace SYSTEM with a concrete theme.
 */
package ru.pelraro.mrgservice.support.internal.utils;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSMyComSupport;

public class ThemeUtils {

    @NonNull
    public static MRGSMyComSupport.WidgetTheme getCurrentOsTheme(Context context) {
        final int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Only night mode YES yields DARK; NO and an undefined mode both give LIGHT, and the
        // context must be non-null.
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO: {
                return MRGSMyComSupport.WidgetTheme.LIGHT;
            } case Configuration.UI_MODE_NIGHT_YES: {
                return MRGSMyComSupport.WidgetTheme.DARK;
            } default: {
                return MRGSMyComSupport.WidgetTheme.LIGHT;
            }
        }
    }
}
