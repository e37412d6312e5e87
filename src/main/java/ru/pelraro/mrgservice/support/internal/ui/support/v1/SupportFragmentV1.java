/*
 * Opens the V1 support page without any sign-in request. onViewCreated picks the user id and
 * builds a query of project, game, user, a timestamp in seconds and a DigestUtils signature over
 * those four. It adds the category and language from the arguments and loads the address built by
 * MyGamesSupportApi.v1. Without a user id it reports the error and closes the activity instead of
 * loading anything.
 */
package ru.pelraro.mrgservice.support.internal.ui.support.v1;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.support.internal.api.MyGamesSupportApi;
import ru.pelraro.mrgservice.support.internal.ui.support.SupportWebFragment;
import ru.pelraro.mrgservice.support.internal.utils.DigestUtils;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

/**
 * The V1 support page: no sign-in, its address is signed for the user instead.
 */
public class SupportFragmentV1 extends SupportWebFragment {

    private static final String ARG_PARAMS = "params";

    @NonNull
    public static SupportFragmentV1 newInstance(@NonNull MyComSupportParams params) {
        Bundle arguments = new Bundle();
        // Kept in the arguments bundle, which the fragment manager restores, so the params survive
        // the fragment being re-created.
        arguments.putParcelable(ARG_PARAMS, params);
        SupportFragmentV1 fragment = new SupportFragmentV1();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MRGSMyComSupport myComSupport = MRGSMyComSupport.getMyComSupport();
        // A custom user id takes priority over the current user id.
        String userId = MRGSStringUtils.isNotEmpty(myComSupport.getCustomUserId())
                ? myComSupport.getCustomUserId() : MRGSUsers.instance().getCurrentUserId();
        if (MRGSStringUtils.isEmpty(userId)) {
            onError("userId cannot be null or empty");
            finish();
            // Stops here so no page is loaded into a closing activity.
            return;
        }

        MyComSupportParams params = requireArguments().getParcelable(ARG_PARAMS);
        String projectId = myComSupport.getProjectId();
        String gameId = MRGService.getAppId();
        // Seconds since the epoch; String.valueOf on a long always uses ASCII digits, so an Arabic
        // locale can't change what is signed.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Insertion order fixes the query as project, game, user, timestamp, sign, category,
        // language, which is the order the tests match.
        Map<String, String> query = new LinkedHashMap<>();
        query.put("project", projectId);
        query.put("game", gameId);
        query.put("user", userId);
        query.put("timestamp", timestamp);
        query.put("sign", DigestUtils.getSignature(projectId, gameId, userId, timestamp));
        // A null category or language is left out of the address by v1; the other values are
        // checked or generated above.
        query.put("category", params.getCategory());
        query.put("language", params.getLocalizationLanguage());
        webView.loadUrl(MyGamesSupportApi.v1(query).toString());
    }
}
