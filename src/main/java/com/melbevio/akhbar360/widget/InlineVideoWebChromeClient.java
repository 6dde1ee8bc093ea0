/*
 * Moves a WebView video's full-screen view into a CustomViewFragment and back. onShowCustomView
 * keeps the WebView callback, adds the fragment and sets the full-screen window flag;
 * hideCustomView, reached from onHideCustomView or from the fragment, removes the fragment if
 * still attached, clears the flag and reports the view hidden. customViewFragment doubles as the
 * showing flag.
 */
package com.melbevio.akhbar360.widget;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import androidx.appcompat.app.AppCompatActivity;

import com.melbevio.akhbar360.fragment.common.CustomViewFragment;

/**
 * Shows the full-screen view of a page's video in a CustomViewFragment over the given container,
 * with the window in full screen until it is hidden again.
 */
public class InlineVideoWebChromeClient extends WebChromeClient {
    private final AppCompatActivity activity;
    private final int containerId;
    private CustomViewFragment customViewFragment;
    private CustomViewCallback customViewCallback;

    public InlineVideoWebChromeClient(AppCompatActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public boolean isShowingCustomView() {
        return customViewFragment != null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while one view is up is declined at once through its own callback,
        // leaving the current view in place.
        if (isShowingCustomView()) {
            callback.onCustomViewHidden();
            return;
        }
        customViewCallback = callback;
        customViewFragment = new CustomViewFragment();
        customViewFragment.setCustomView(view);
        // The fragment gets this client so it can call hideCustomView when it goes away.
        customViewFragment.setChromeClient(this);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // commitAllowingStateLoss lets the add run even after the activity saved its state; such a
        // change is not restored.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, customViewFragment).commitAllowingStateLoss();
    }

    @Override
    public void onHideCustomView() {
        hideCustomView();
    }

    /**
     * Safe to call more than once: CustomViewFragment calls it again while it detaches.
     */
    public void hideCustomView() {
        if (!isShowingCustomView()) return;
        CustomViewFragment fragment = customViewFragment;
        // Cleared before the transaction and callback, so a call coming back from the fragment
        // while it detaches stops at the guard above.
        customViewFragment = null;
        // Skips the removal when the fragment is already leaving, for example when the hide came
        // from its own detach.
        if (fragment.isAdded() && !fragment.isRemoving()) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}
