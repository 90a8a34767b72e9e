/*
 * Checks both player screens in isolation, each built with the extras that a list tap passes.
 * video and extras create a MediaInfo and an intent carrying videoID, videoTitle and an empty
 * thumbnailURL. VideoPlayer is expected to load the embed URL, list the shared playlist and switch
 * video on a tap. WebViewActivity is expected to load the watch page.
 */
package com.ralmevia.wowkids;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    static MediaInfo video(String id, String title) {
        MediaInfo video = new MediaInfo();
        video.id = id;
        video.title = title;
        return video;
    }

    static Intent extras(MediaInfo video) {
        return new Intent().putExtra("videoID", video.id).putExtra("videoTitle", video.title).putExtra("thumbnailURL", "");
    }

    @Test
    public void playerPlaysTheVideoAndSwitchesToATappedOne() {
        ArrayList<MediaInfo> playlist = new ArrayList<>();
        playlist.add(video("tt01", "Cat Adventure 1"));
        playlist.add(video("tt02", "Dog Adventure 2"));
        // The player takes its list from the shared singleton, so the playlist is set before the
        // activity is built.
        StaticClass.getInstance().allPlayListVideos = playlist;

        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, extras(playlist.get(0))).setup().get();
        WebView webView = player.findViewById(R.id.video_view);
        assertEquals("https://www.youtube.com/embed/tt01", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Cat Adventure 1", player.getSupportActionBar().getTitle());

        RecyclerView list = player.findViewById(R.id.rv_drama_list);
        // Idling lets the RecyclerView lay out both items before its children are counted and
        // clicked.
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        // Tapping the second item reloads the same WebView with tt02's embed URL and updates the
        // action bar title.
        assertEquals("https://www.youtube.com/embed/tt02", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Dog Adventure 2", player.getSupportActionBar().getTitle());
    }

    @Test
    public void webViewActivityShowsTheWatchPage() {
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, extras(video("ff01", "Farm Song 1"))).setup().get();
        assertEquals("https://www.youtube.com/watch?v=ff01", shadowOf((WebView) screen.findViewById(R.id.video_view)).getLastLoadedUrl());
        assertEquals("Farm Song 1", screen.getSupportActionBar().getTitle());
    }
}
