package ru.pelraro.mrgservice.support.internal.ui.support.v1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.support.R;
import ru.pelraro.mrgservice.support.internal.api.MyGamesSupportApi;
import ru.pelraro.mrgservice.support.internal.ui.BaseFragment;
import ru.pelraro.mrgservice.support.internal.ui.support.MyGamesSupportContract;
import ru.pelraro.mrgservice.support.internal.utils.DigestUtils;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

/**
 * The V1 support page: no sign-in, its address is signed for the user instead.
 */
public class SupportFragmentV1 extends BaseFragment {

    private static final String ARG_PARAMS = "params";

    private WebView webView;

    @NonNull
    public static SupportFragmentV1 newInstance(@NonNull MyComSupportParams params) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_PARAMS, params);
        SupportFragmentV1 fragment = new SupportFragmentV1();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mrgs_fragment_support, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        MRGSMyComSupport myComSupport = MRGSMyComSupport.getMyComSupport();
        // A custom user id takes priority over the current user id.
        String userId = MRGSStringUtils.isNotEmpty(myComSupport.getCustomUserId())
                ? myComSupport.getCustomUserId() : MRGSUsers.instance().getCurrentUserId();
        if (MRGSStringUtils.isEmpty(userId)) {
            MyGamesSupportContract.View activity = (MyGamesSupportContract.View) requireActivity();
            activity.onError("userId cannot be null or empty");
            activity.finish();
            return;
        }

        MyComSupportParams params = requireArguments().getParcelable(ARG_PARAMS);
        String projectId = myComSupport.getProjectId();
        String gameId = MRGService.getAppId();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> query = new LinkedHashMap<>();
        query.put("project", projectId);
        query.put("game", gameId);
        query.put("user", userId);
        query.put("timestamp", timestamp);
        query.put("sign", DigestUtils.getSignature(projectId, gameId, userId, timestamp));
        query.put("category", params.getCategory());
        query.put("language", params.getLocalizationLanguage());
        webView.loadUrl(MyGamesSupportApi.v1(query).toString());
    }

    /**
     * Back goes to the page's previous page while there is one.
     */
    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
