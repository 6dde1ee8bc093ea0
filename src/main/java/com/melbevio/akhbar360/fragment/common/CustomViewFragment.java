/*
 * Hosts a view handed in from outside, together with the InlineVideoWebChromeClient that owns it,
 * as this fragment's content. The loading hooks do nothing, since there is no data to fetch.
 * setCustomView has to come before onCreateView. When the fragment detaches, it asks the chrome
 * client to hide the custom view.
 */
package com.melbevio.akhbar360.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melbevio.akhbar360.fragment.BaseFragment;
import com.melbevio.akhbar360.widget.InlineVideoWebChromeClient;

public class CustomViewFragment extends BaseFragment {

    private View customView;
    private InlineVideoWebChromeClient chromeClient;


    public View getCustomView() {
        return customView;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public InlineVideoWebChromeClient getChromeClient() {
        return chromeClient;
    }

    public void setChromeClient(InlineVideoWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public void hideViewsForLoading() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void retryAgain() {

    }

    @Override
    public void showViewsForLoading() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the view set earlier; if none was set, this returns null and the fragment has no
        // view.
        return getCustomView();
    }

    @Override
    public void onDetach() {
        // The chrome client hides the custom view before the fragment detaches; a null client is
        // skipped.
        if (getChromeClient() != null) {
            getChromeClient().hideCustomView();
        }
        super.onDetach();
    }
}
