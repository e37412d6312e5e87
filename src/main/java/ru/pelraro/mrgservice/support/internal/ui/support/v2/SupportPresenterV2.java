/*
 * Drives the login step of a support web page: auth() finds a login code, either preset in the
 * extra params or fetched through the repository, and onAuth turns it into a support URI that the
 * view opens via onLogin. The network path first waits for the device's open UDID, then calls
 * repository.auth with this presenter as the callback, so onResponse or onFailure finishes the
 * flow. Every failure goes through finishWithLog, which logs and, while a view is attached,
 * reports the error and closes the view. detach clears the view and disposes any pending request,
 * and each later callback checks the view before touching it.
 */
package ru.pelraro.mrgservice.support.internal.ui.support.v2;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMetrics;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.support.internal.utils.Provider;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Disposable;
import ru.pelraro.mrgservice.support.internal.api.MyGamesSupportApi;
import ru.pelraro.mrgservice.support.internal.api.Response;
import ru.pelraro.mrgservice.support.internal.data.Auth;
import ru.pelraro.mrgservice.support.internal.ui.support.Repository;
import ru.pelraro.mrgservice.support.internal.utils.ThemeUtils;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

public class SupportPresenterV2 implements SupportContractV2.Presenter, Callback<Auth> {
    private static final String TAG = SupportPresenterV2.class.getSimpleName();
    /**
     * Not final because detach sets it to null; every use checks for null first.
     */
    private SupportContractV2.View view;
    private final Repository repository;
    private final MyComSupportParams extraParams;
    private final MRGSDevice device;
    @Nullable
    private Disposable disposable;
    private final Provider<List<MRGSMap>> credentialsProvider;

    private SupportPresenterV2(@NonNull SupportContractV2.View view,
                               @NonNull Repository repository,
                               @NonNull MyComSupportParams extraParams,
                               @NonNull MRGSDevice device,
                               @NonNull Provider<List<MRGSMap>> credentialsProvider) {
        this.view = view;
        this.repository = repository;
        this.extraParams = extraParams;
        this.device = device;
        this.credentialsProvider = credentialsProvider;
        // The view receives its presenter during construction, so it is wired up by the time
        // newInstance returns.
        view.setPresenter(this);
    }

    @NonNull
    public static SupportContractV2.Presenter newInstance(@NonNull SupportContractV2.View view,
                                                          @NonNull Repository repository,
                                                          @NonNull MyComSupportParams extraParams,
                                                          @NonNull MRGSDevice device,
                                                          @NonNull Provider<List<MRGSMap>> credentialsProvider) {
        return new SupportPresenterV2(view, repository, extraParams, device, credentialsProvider);
    }

    @Override
    public void auth() {
        MRGSLog.function();

        MRGSMyComSupport myGamesSupport = MRGSMyComSupport.getMyComSupport();
        if (myGamesSupport == null) {
            finishWithLog("MyGamesSupport is null");
            return;
        }

        // A code already present in the extra params skips the user lookup and the network request
        // and goes straight to building the URI.
        if (MRGSStringUtils.isNotEmpty(extraParams.getCode())) {
            onAuth(extraParams.getCode());
            return;
        }

        String projectId = myGamesSupport.getProjectId();
        String userId;
        // A non-empty custom user id takes precedence; only otherwise is the current user's id
        // used.
        if (MRGSStringUtils.isNotEmpty(myGamesSupport.getCustomUserId())) {
            userId = myGamesSupport.getCustomUserId();
        } else {
            userId = MRGSUsers.instance().getCurrentUserId();
        }
        if (MRGSStringUtils.isEmpty(userId)) {
            // report the missing user id as a metric
            MRGSMetrics.addMetric(-18, 0, 0, 2);
            finishWithLog("userId cannot be null or empty");
            return;
        }

        MRGSMyComSupport.WidgetTheme widgetTheme = getWidgetTheme(myGamesSupport);
        String locale = extraParams.getLocalizationLanguage();
        List<MRGSMap> credentials = getSocialCredentials(myGamesSupport);

        // The device id comes from the shared device instance rather than the injected device
        // field and arrives asynchronously, so the request is started only inside this callback.
        MRGSDevice.instance().getOpenUDID(new MRGSDevice.CallbackOpenUDID() {
            @Override
            public void result(String openUdid) {
                // Detached before the device id arrived: start no request that detach can no longer dispose.
                if (view == null) {
                    return;
                }
                // Theme, locale and credentials were read before the wait, so a later change to
                // them does not reach this request.
                disposable = repository.auth(projectId, userId, openUdid, widgetTheme,
                        locale, credentials, SupportPresenterV2.this);
            }
        });
    }

    /**
     * SYSTEM is resolved to LIGHT or DARK from the current OS night mode; any other theme passes
     * through unchanged.
     */
    @NonNull
    private MRGSMyComSupport.WidgetTheme getWidgetTheme(@NonNull MRGSMyComSupport myGamesSupport) {
        MRGSMyComSupport.WidgetTheme currentTheme = myGamesSupport.getWidgetTheme();
        if (currentTheme == MRGSMyComSupport.WidgetTheme.SYSTEM) {
            return ThemeUtils.getCurrentOsTheme(MRGService.getAppContext());
        }
        return currentTheme;
    }

    /**
     * Merges the provider's credentials with the non-null ones from the support object into a set,
     * so entries equal by MRGSMap's equals and hashCode appear once, and the returned list follows
     * hash-set order rather than input order. The provider must return a non-null list, since
     * HashSet's copy constructor throws on null.
     */
    private List<MRGSMap> getSocialCredentials(@NonNull MRGSMyComSupport myGamesSupport) {
        Set<MRGSMap> authentications = new HashSet<>(credentialsProvider.get());

        for (MRGSMyComSupport.Credential credential : myGamesSupport.getAuthentications()) {
            if (credential != null) {
                authentications.add(credential.toMRGSMap());
            }
        }

        return new ArrayList<>(authentications);
    }

    @Override
    @NonNull
    public MyComSupportParams getExtraParams() {
        return extraParams;
    }

    @Override
    public void detach() {
        // After this, callbacks still log errors but no longer reach the view.
        view = null;
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onResponse(@NonNull Response<Auth> response) {
        final Auth auth = response.getData();
        // Only data with a non-empty code reaches onAuth; a missing body and an empty code each
        // end the flow with their own message.
        if (auth == null) {
            finishWithLog("Login is null");
            return;
        }
        if (MRGSStringUtils.isEmpty(auth.code)) {
            finishWithLog("Login code is empty");
            return;
        }
        onAuth(auth.code);
    }

    private void onAuth(String code) {
        String osName = device.getSystemName();
        String osVersion = device.getSystemVersion();
        String category = extraParams.getCategory();

        Uri uri;
        // A non-empty category opens the category page, otherwise the home page; for example
        // category "billing" goes through the category builder, while an empty category goes
        // through home.
        if (MRGSStringUtils.isNotEmpty(category)) {
            uri = MyGamesSupportApi.category(code, category, osName, osVersion);
        } else {
            uri = MyGamesSupportApi.home(code, osName, osVersion);
        }

        // Stays empty if the support object is no longer available.
        String supportBranch = "";
        MRGSMyComSupport myGamesSupport = MRGSMyComSupport.getMyComSupport();
        if (myGamesSupport != null) {
            supportBranch = myGamesSupport.getSupportBranch();
        }

        // A response that arrives after detach still builds the URI but shows nothing.
        if (view != null) {
            view.onLogin(uri.toString(), supportBranch);
        }
    }

    @Override
    public void onFailure(@NonNull Throwable e) {
        String error = e.getMessage();
        // A throwable without a message is reported as "unknown".
        if (error == null) {
            error = "unknown";
        }
        finishWithLog(error);
    }

    private void finishWithLog(@NonNull String error) {
        // Logged even when detached; with a view attached, the error is shown before the view is
        // finished.
        MRGSLog.error(TAG + " " + error);
        if (view != null) {
            view.onError(error);
            view.finish();
        }
    }
}
