/*
 * Base for both support page fragments: it inflates the shared layout and sets up its WebView. It
 * then maps Back, errors and closing onto the hosting activity. Subclasses load their page after
 * calling super.onViewCreated, the point from which webView is non-null.
 */
package ru.pelraro.mrgservice.support.internal.ui.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.support.R;
import ru.pelraro.mrgservice.support.internal.ui.BaseFragment;

/**
 * A support page in a WebView, shown by MyGamesSupportActivity.
 */
public abstract class SupportWebFragment extends BaseFragment {

    protected WebView webView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mrgs_fragment_support, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // address to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * Back goes to the page's previous page while there is one.
     */
    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            // Consumed, so the activity stays open on the previous page.
            return true;
        }
        // With no history left the activity handles Back, which closes the support screen.
        return false;
    }

    /**
     * The activity broadcasts the error to the host.
     */
    public void onError(@NonNull String message) {
        ((MyGamesSupportContract.View) requireActivity()).onError(message);
    }

    /**
     * Closes the whole hosting activity, not just this fragment.
     */
    public void finish() {
        requireActivity().finish();
    }
}
