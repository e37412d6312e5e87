/*
 * The sign-in pairing for the V2 page. SupportFragmentV2 calls auth once its WebView exists and
 * detach when its view goes. The presenter answers with onLogin, or with onError followed by
 * finish.
 */
package ru.pelraro.mrgservice.support.internal.ui.support.v2;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.utils.MyComSupportParams;

public interface SupportContractV2 {

    interface View {
        void setPresenter(@NonNull Presenter presenter);

        /**
         * Opens the signed-in page; a non-empty branch goes along with the request.
         */
        void onLogin(@NonNull String url, String branch);

        void onError(@NonNull String message);

        void finish();
    }

    interface Presenter {
        void auth();

        @NonNull
        MyComSupportParams getExtraParams();

        void detach();
    }
}
