/*
 * Decides which support version to show when the activity reports AUTO. checkSupportVersion
 * resolves the project and user ids from the support module and asks the repository, with itself
 * as the callback. onResponse maps the Boolean to V2 for true and V1 otherwise, stores it on the
 * module when one exists, and tells the view. A missing module, an empty user id or a failed
 * request reports the message to the view and finishes it.
 */
package ru.pelraro.mrgservice.support.internal.ui.support;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Response;
import ru.pelraro.mrgservice.support.internal.common.SupportVersion;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

class MyGamesSupportPresenter implements MyGamesSupportContract.Presenter, Callback<Boolean> {

    private static final String TAG = MyGamesSupportPresenter.class.getSimpleName();

    private final MyGamesSupportContract.View view;
    private final Repository repository;


    private MyGamesSupportPresenter(@NonNull MyGamesSupportContract.View view,
                                    @NonNull Repository repository) {
        this.view = view;
        this.repository = repository;
        // Because the presenter registers itself here, callers of newInstance need not keep the
        // returned reference.
        view.setPresenter(this);
    }

    public static MyGamesSupportContract.Presenter newInstance(@NonNull MyGamesSupportContract.View view,
                                                               @NonNull Repository repository) {
        return new MyGamesSupportPresenter(view, repository);
    }

    // region MyGamesSupportContract.Presenter
    @Override
    public void checkSupportVersion() {
        MRGSLog.function();
        MRGSMyComSupport myCom = MRGSMyComSupport.getMyComSupport();
        if (myCom == null) {
            finishWithLog("MyGamesSupport is null");
            return;
        }

        String projectId = myCom.getProjectId();
        String userId;
        // A non-empty custom user id wins; otherwise the current user's id is used, and if both
        // are empty the screen closes.
        if (MRGSStringUtils.isNotEmpty(myCom.getCustomUserId())) {
            userId = myCom.getCustomUserId();
        } else {
            userId = MRGSUsers.instance().getCurrentUserId();
        }
        if (MRGSStringUtils.isEmpty(userId)) {
            finishWithLog("userId cannot be null or empty");
            return;
        }
        repository.checkSupportVersion(projectId, userId, this);
    }
    // endregion

    // region Callback<Boolean>
    @Override
    public void onResponse(Response<Boolean> response) {
        MRGSLog.function();
        MRGSLog.vp(TAG + " onResponse() " + response);

        // Data is checked for null before unboxing: TRUE gives V2, while FALSE or null gives V1.
        SupportVersion version = response.getData() != null && response.getData() ? SupportVersion.V2 : SupportVersion.V1;
        MRGSMyComSupport myCom = MRGSMyComSupport.getMyComSupport();
        if (myCom != null) {
            // A missing module only skips storing; the view still switches.
            myCom.setSupportVersion(version);
        }
        view.onSupportVersionChanged(version);
    }

    @Override
    public void onFailure(Throwable t) {
        MRGSLog.function();
        String message = t.getMessage();
        // A null or empty message becomes "Unknown error".
        finishWithLog(MRGSStringUtils.isEmpty(message) ? "Unknown error" : message);
    }
    // endregion

    private void finishWithLog(String message) {
        MRGSLog.error(TAG + " " + message);
        // The error is broadcast before the view finishes.
        view.onError(message);
        view.finish();
    }

}
