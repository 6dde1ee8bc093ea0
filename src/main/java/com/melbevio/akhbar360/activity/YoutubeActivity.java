package com.melbevio.akhbar360.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.melbevio.akhbar360.util.WebViewUtil;
import com.melbevio.akhbar360.widget.InlineVideoWebChromeClient;

/**
 * Plays the YouTube video of the VIDEO_ID extra in its embedded player page; the player's full
 * screen button shows the video over the whole window.
 */
public class YoutubeActivity extends AppCompatActivity {

    public static final String VIDEO_ID = "VIDEO_ID";

    private static final String EMBED_URL = "https://www.youtube.com/embed/";

    private InlineVideoWebChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        WebViewUtil.configure(webView);
        chromeClient = new InlineVideoWebChromeClient(this, android.R.id.content);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(EMBED_URL + getIntent().getStringExtra(VIDEO_ID));
    }

    @Override
    public void onBackPressed() {
        if (chromeClient.isShowingCustomView()) {
            chromeClient.hideCustomView();
        } else {
            super.onBackPressed();
        }
    }
}
