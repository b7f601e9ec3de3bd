package com.mivinex.syndoclib.ui.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page given in the "url" extra (about us, feedback) in a full-screen WebView.
 */
public class MainWebview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // links open inside this view rather than in a browser
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Unlike the drive sign-in view, JavaScript is left at its default here.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
