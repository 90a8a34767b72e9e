/*
 * Shows a toolbar, a WebView loading YouTube's embed page and, when StaticClass holds a list, that
 * list as tappable rows below. playVideo is the one path for both the first video from the intent
 * extras and every later tap. It retitles the toolbar and loads the new embed URL into the same
 * WebView. The adapter gets the StaticClass list by reference, so it shows whatever that list
 * holds.
 */
package com.ralmevia.wowkids;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralmevia.wowkids.Adapter.ComedyDramasByChannelAdapter;

/**
 * Plays the video of the "videoID" extra in YouTube's embedded player page, with the list that the
 * opening screen left in StaticClass below it; a tap on the list plays that video instead.
 */
public class VideoPlayer extends AppCompatActivity implements ComedyDramasByChannelAdapter.AdapterCallback {

    WebView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        videoView = findViewById(R.id.video_view);
        // The embedded player page needs JavaScript, and a plain WebViewClient keeps page
        // navigation inside this view instead of handing it to a browser.
        videoView.getSettings().setJavaScriptEnabled(true);
        videoView.setWebViewClient(new WebViewClient());

        // With no list, the RecyclerView gets no adapter and stays empty, but the video from the
        // extras still plays.
        if (StaticClass.getInstance().allPlayListVideos != null) {
            RecyclerView otherVideos = findViewById(R.id.rv_drama_list);
            otherVideos.setLayoutManager(new LinearLayoutManager(this));
            otherVideos.setAdapter(new ComedyDramasByChannelAdapter(this, StaticClass.getInstance().allPlayListVideos, this));
        }

        playVideo(getIntent().getStringExtra("videoID"), getIntent().getStringExtra("videoTitle"));
    }

    void playVideo(String videoID, String videoTitle) {
        getSupportActionBar().setTitle(videoTitle);
        videoView.loadUrl("https://www.youtube.com/embed/" + videoID);
    }

    @Override
    public void onItemClicked(MediaInfo videoInfo) {
        playVideo(videoInfo.id, videoInfo.title);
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
