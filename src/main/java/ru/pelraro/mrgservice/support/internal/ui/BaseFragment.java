/*
 * Connects fragments to the activity's back-press dispatch: a subclass overrides onBackPressed and
 * returns true to consume the press. The callback is registered in onViewCreated with the fragment
 * as lifecycle owner. onDestroyView detaches it explicitly only when the activity is finishing.
 */
package ru.pelraro.mrgservice.support.internal.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment implements OnBackPressedFragmentListener {

    private OnBackPressedCallback onBackPressedCallback;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When the fragment does not consume the press, the callback disables itself
                // before forwarding it. Otherwise the dispatcher would hand the press back to this
                // same enabled callback in a loop. It then stays disabled.
                if (!onBackPressed()) {
                    setEnabled(false);
                    requireActivity().onBackPressed();
                }
            }
        };
        // Because the fragment is the lifecycle owner, the dispatcher removes the callback
        // automatically when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    public void onDestroyView() {
        Activity activity = getActivity();
        if (activity != null && activity.isFinishing()) {
            removeOnBackPressCallback();
        }
        super.onDestroyView();
    }

    private void removeOnBackPressCallback() {
        // Callbacks already disabled by a forwarded back press are left alone.
        if (onBackPressedCallback != null && onBackPressedCallback.isEnabled()) {
            onBackPressedCallback.setEnabled(false);
            onBackPressedCallback.remove();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The default consumes nothing, so the press goes on to the activity.
        return false;
    }
}
