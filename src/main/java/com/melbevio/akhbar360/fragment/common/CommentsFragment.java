/*
 * Shows a web page of comments for one identifier inside a WebView, driven by BaseFragment's
 * loading hooks. The identifier is set through a chainable setter before loading. loadData shows
 * the loading view, requests the page and hands the finish callback to renderData. The content
 * view and WebView are inflated and configured once, then returned again on later onCreateView
 * calls.
 */
package com.melbevio.akhbar360.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.fragment.BaseFragment;
import com.melbevio.akhbar360.util.WebViewUtil;

public class CommentsFragment extends BaseFragment {

    /**
     * Assigned only in onCreateView, so the visibility hooks need the view created first.
     */
    WebView webView;

    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns this so creation and setup can be chained.
     */
    public CommentsFragment setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }


    @Override
    public void hideViewsForLoading() {
        webView.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        // With a null or empty identifier the loading view is shown but nothing is requested, so
        // it stays until a later load has an identifier.
        if (getIdentifier() == null || getIdentifier().length() < 1) {
            showLoadingView();
        } else {
            showLoadingView();
            webView.loadUrl("http://api.news-portal.example/pages/comments.html?id=" + getIdentifier());
            // The client is set after loadUrl; once a page finishes, it calls renderData.
            // onReceivedError only defers to super, so an error switches no views here.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    renderData();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached contentView means the same WebView is returned on later calls and is
        // configured only once.
        if (contentView == null) {
            contentView = (ViewGroup) inflater.inflate(R.layout.fragment_comments, container, false);
            webView = contentView.findViewById(R.id.webview_comments);
            WebViewUtil.configure(webView);
        }
        return contentView;
    }

    @Override
    public void renderData() {
        super.renderData();
    }

    @Override
    public void retryAgain() {
        // A retry repeats the full load.
        loadData();
    }

    @Override
    public void showViewsForLoading() {
        webView.setVisibility(View.VISIBLE);
    }

}
