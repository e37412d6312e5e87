/*
 * Data access used by the support presenters: an asynchronous version check that reports a
 * Boolean, and an authentication request that reports an Auth through its callback and returns a
 * Disposable.
 */
package ru.pelraro.mrgservice.support.internal.ui.support;

import java.util.List;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Disposable;
import ru.pelraro.mrgservice.support.internal.data.Auth;

public interface Repository {

    /**
     * MyGamesSupportPresenter reads the result: true selects V2, while false or null selects V1.
     */
    void checkSupportVersion(String projectId, String userId, Callback<Boolean> callback);

    Disposable auth(String projectId,
                    String userId,
                    String deviceId,
                    MRGSMyComSupport.WidgetTheme widgetTheme,
                    String language,
                    List<MRGSMap> credentials,
                    Callback<Auth> callback);
}
