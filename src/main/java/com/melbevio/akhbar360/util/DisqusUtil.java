package com.melbevio.akhbar360.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Reads an article's comment count from the comments page, which reports it by calling
 * CommentsCounter.onCount(count) when opened with count=1.
 */
public class DisqusUtil {
    private static final String COUNT_URL = "http://api.newsportal.example/pages/comments.html?count=1&id=";

    public interface DisqusUtilCallBack {
        void onReceivedCount(String articleId, int count);
    }

    /**
     * Returns the hidden WebView that loads the count; the callback runs on the main thread.
     */
    public static WebView getArticleCount(Context context, final String articleId, final DisqusUtilCallBack callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onCount(final int count) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onReceivedCount(articleId, count);
                    }
                });
            }
        }, "CommentsCounter");
        webView.loadUrl(COUNT_URL + articleId);
        return webView;
    }
}
