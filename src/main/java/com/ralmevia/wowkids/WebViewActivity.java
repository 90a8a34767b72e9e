/*
 * Opens the YouTube watch page for the video id from the intent, with the "videoTitle" extra as
 * the toolbar title and an up button that acts as back.
 */
package com.ralmevia.wowkids;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the YouTube watch page of the "videoID" extra, for videos of channels flagged disabled.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("videoTitle"));

        WebView webView = findViewById(R.id.video_view);
        // JavaScript is on for the watch page, and the plain WebViewClient keeps navigation inside
        // this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // A missing "videoID" extra is concatenated as the text null.
        webView.loadUrl("https://www.youtube.com/watch?v=" + getIntent().getStringExtra("videoID"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
