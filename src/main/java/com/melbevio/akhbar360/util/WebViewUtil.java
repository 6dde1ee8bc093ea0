/*
 * Sets up a WebView to run JavaScript and to use cached content, even when expired, going to the
 * network only on a miss. File access is on, but pages loaded from file URLs may not reach other
 * files or origins.
 */
package com.melbevio.akhbar360.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtil {
    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }
}
