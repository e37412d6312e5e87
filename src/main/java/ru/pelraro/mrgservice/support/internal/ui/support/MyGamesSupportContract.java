/*
 * The version-check pairing between the support activity and its presenter. The presenter asks
 * which page to show and answers through View with onSupportVersionChanged, or with onError
 * followed by finish.
 */
package ru.pelraro.mrgservice.support.internal.ui.support;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.support.internal.common.SupportVersion;

public interface MyGamesSupportContract {

    interface View {
        void setPresenter(@NonNull Presenter presenter);

        void onSupportVersionChanged(@NonNull SupportVersion version);

        void onError(String message);

        void finish();
    }

    interface Presenter {
        void checkSupportVersion();
    }
}
