package com.mivinex.syndoclib.ui.dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.ViewIds;

/**
 * Web sign-in for a drive (OneDrive, OneDrive business, Dropbox business): loads the "url" extra
 * and, when the page redirects to a URL carrying "code=", finishes with that URL as the result
 * data for the dashboard's onActivityResult. The WebView is made in code.
 */
public class DashboardWebView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setId(ViewIds.onedriveWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The first URL containing "code=" ends the activity, with the whole URL as the
                // result.
                if (url.contains("code=")) {
                    setResult(RESULT_OK, new Intent().setData(Uri.parse(url)));
                    finish();
                    // True stops the WebView from loading the redirect itself.
                    return true;
                }
                // False lets the WebView load every other URL in place, so sign-in pages stay in
                // this view.
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
