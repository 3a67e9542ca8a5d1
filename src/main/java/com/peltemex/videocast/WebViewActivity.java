package com.peltemex.videocast;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import authentication.BaseActivity;

/**
 * Shows the page given in the extra "url", following its links in place.
 */
public class WebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
