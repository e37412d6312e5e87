/*
 * Hosts the support screen. show packs the params into a nested bundle and starts this activity in
 * a new task. onCreate checks that the support module exists and that the params arrived, sets up
 * the window, builds the repository and a presenter, then picks the support fragment. Failures are
 * not thrown to the caller but broadcast locally under CALLBACK with the message under ERROR, and
 * the activity finishes. A non-empty params code forces V2; otherwise the module's stored version
 * is used, and AUTO asks the presenter, which later calls onSupportVersionChanged with V1 or V2.
 */
package ru.pelraro.mrgservice.support.internal.ui.support;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.support.internal.utils.Provider;
import ru.pelraro.mrgservice.support.R;
import ru.pelraro.mrgservice.support.internal.common.CredentialsProvider;
import ru.pelraro.mrgservice.support.internal.common.SupportVersion;
import ru.pelraro.mrgservice.support.internal.ui.support.data.MyGamesSupportRepository;
import ru.pelraro.mrgservice.support.internal.ui.support.v1.SupportFragmentV1;
import ru.pelraro.mrgservice.support.internal.ui.support.v2.SupportFragmentV2;
import ru.pelraro.mrgservice.support.internal.ui.support.v2.SupportPresenterV2;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

@SuppressWarnings("WeakerAccess")
public class MyGamesSupportActivity extends AppCompatActivity implements MyGamesSupportContract.View {

    /**
     * Receivers register with LocalBroadcastManager for this action and read the error text from
     * the ERROR extra.
     */
    public static final String CALLBACK = "MRGSMyComSupportActivityCallback";
    public static final String ERROR = "ERROR_MESSAGE";

    private static final String TAG = MyGamesSupportActivity.class.getSimpleName();

    private static final String EXTRA_SUPPORT_SETTINGS = "support.settings";
    private static final String EXTRA_PARAMS = "params";


    public static void show(@NonNull Context context, @NonNull MyComSupportParams params) {
        Bundle bundle = new Bundle();
        // The params go into an inner bundle stored under EXTRA_PARAMS, and onCreate unpacks them
        // in the same two steps.
        bundle.putParcelable(EXTRA_SUPPORT_SETTINGS, params);

        Intent intent = new Intent(context, MyGamesSupportActivity.class);
        intent.putExtra(EXTRA_PARAMS, bundle);
        // NEW_TASK lets the activity be started from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The same repository is shared by the version-check presenter and the V2 presenter.
     */
    private Repository repository;
    private MyComSupportParams params;

    private MyGamesSupportContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MRGSMyComSupport myComSupport = MRGSMyComSupport.getMyComSupport();
        // Each early exit broadcasts the error and finishes before any layout is set.
        if (myComSupport == null) {
            invokeListenerError(new IllegalArgumentException("MRGSSupportModule not initialized."));
            finish();
            return;
        }

        Bundle bundle = getIntent().getBundleExtra(EXTRA_PARAMS);
        if (bundle == null || bundle.isEmpty()) {
            invokeListenerError(new IllegalArgumentException("Extra params is null."));
            finish();
            return;
        }

        params = bundle.getParcelable(EXTRA_SUPPORT_SETTINGS);
        if (params == null) {
            invokeListenerError(new IllegalArgumentException("MyComSupportParams is null."));
            finish();
            return;
        }
        // The window is set up before setContentView because requestWindowFeature must come before
        // content is added.
        settingWindow(params);

        setContentView(R.layout.mrgs_activity_support);

        repository = new MyGamesSupportRepository(MRGSDevice.instance(), params);
        // The result is not stored because the presenter's constructor hands itself to
        // setPresenter.
        MyGamesSupportPresenter.newInstance(this, repository);

        // A non-empty code skips the stored version and any server check.
        if (MRGSStringUtils.isNotEmpty(params.getCode())) {
            onSupportVersionChanged(SupportVersion.V2);
        } else {
            onSupportVersionChanged(myComSupport.getSupportVersion());
        }
    }

    private void settingWindow(@NonNull MyComSupportParams params) {
        MRGSLog.vp(TAG + " settingWindow()");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (params.isFullscreen()) {
            // From KITKAT on, IMMERSIVE_STICKY is added so a swipe only shows the bars for a
            // moment; older versions get the other flags alone.
            final int visibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    : View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public void setPresenter(@NonNull MyGamesSupportContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSupportVersionChanged(@NonNull SupportVersion version) {
        switch (version) {
            case AUTO: {
                // No fragment is shown yet; the presenter answers through onSupportVersionChanged
                // or finishes the activity.
                presenter.checkSupportVersion();
                break;
            }
            case V1: {
                Fragment fragment = SupportFragmentV1.newInstance(params);
                showSupportFragment(fragment);
                break;
            }
            case V2: {
                SupportFragmentV2 fragment = SupportFragmentV2.newInstance();
                MRGSDevice device = MRGSDevice.instance();
                Provider<List<MRGSMap>> provider = CredentialsProvider.newProvider();
                // The V2 presenter is attached to the fragment before the fragment is shown.
                SupportPresenterV2.newInstance(fragment, repository, params, device, provider);
                showSupportFragment(fragment);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown support version: " + version.name());
            }
        }
    }

    private void showSupportFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onError(String message) {
        // Only broadcasts the error; finishing is left to the caller.
        invokeListenerError(new Exception(message));
    }

    private void invokeListenerError(Exception e) {
        MRGSLog.vp(TAG + " " + e.getMessage());
        Intent intent = new Intent(CALLBACK);
        intent.putExtra(ERROR, e.getMessage());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
