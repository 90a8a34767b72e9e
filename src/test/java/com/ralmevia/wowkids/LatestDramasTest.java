/*
 * Tests the first tab and the app-status file that decides whether live or demo channels are
 * shown. The first tab is a channel list above a grid of videos. startMain builds MainActivity and
 * pumps the main looper until the tab's grid adapter exists. Status tests point the
 * firebase.database.file system property at edited copies of the sample file, restoring it in
 * finally so later tests see the live sample. Other tests cover paging on scroll, tabs built
 * off-screen, taps that open players, the interstitial counter and the share chooser.
 */
package com.ralmevia.wowkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class LatestDramasTest {

    @Before
    public void setUp() throws Exception {
        StandIns.startYouTube();
    }

    /**
     * Returns only after latestDramas.dramasAdapter is non-null, so callers can read the first
     * page immediately.
     */
    static MainActivity startMain() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor(() -> activity.latestDramas.dramasAdapter != null);
        return activity;
    }

    /**
     * position is a child index of the RecyclerView, so it matches the adapter position only for
     * items laid out from the top.
     */
    static String titleOf(RecyclerView row, int position) {
        return ((TextView) row.getChildAt(position).findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * The cast fails with ClassCastException for any other drawable, and getColor fails with
     * NullPointerException when no background is set.
     */
    static int colorOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void startShowsLiveChannelsAndNewestVideosAndPagesAtTheEnd() throws Exception {
        MainActivity activity = startMain();
        LatestDramas latest = activity.latestDramas;
        RecyclerView channels = latest.getView().findViewById(R.id.rv_channels_list);
        assertEquals(2, channels.getAdapter().getItemCount());
        assertEquals("Toon Town", titleOf(channels, 0));
        assertEquals("Funny Farm", titleOf(channels, 1));
        assertTrue(latest.selectedChannel.selected);
        assertEquals("Toon Town", latest.selectedChannel.title);

        final GridView grid = latest.getView().findViewById(R.id.gv_latestVideo_list);
        // The first page holds 30 videos, at indices 0 to 29.
        assertEquals(30, grid.getAdapter().getCount());
        assertEquals("Cat Adventure 1", latest.dramasAdapter.dramasList.get(0).title);
        assertEquals("Fox Adventure 30", latest.dramasAdapter.dramasList.get(29).title);

        // scrolling to the end asks once for the next page, which holds the last five videos
        grid.setSelection(29);
        // Selecting the last item triggers a single further request that adds five videos: 30 + 5
        // = 35.
        StandIns.waitFor(() -> grid.getAdapter().getCount() == 35);
        assertEquals("Fox Adventure 35", latest.dramasAdapter.dramasList.get(34).title);
        // An empty pageToken after the second page means there are no more pages; selecting index
        // 34 must then leave the count at 35.
        assertEquals("", latest.pageToken);
        grid.setSelection(34);
        StandIns.waitFor(() -> true);
        assertEquals(35, grid.getAdapter().getCount());
    }

    @Test
    public void demoChannelsUnlessLiveAndVersionIsCurrent() throws Exception {
        // Each string below differs from the sample in one field only, either versionName "0" or
        // wow_kidz_live "0", and either change must switch the app to demo mode.
        String live = new String(Files.readAllBytes(Paths.get(System.getProperty("firebase.database.file"))), StandardCharsets.UTF_8);
        String[] notLive = {
                live.replace("\"versionName\": \"1\"", "\"versionName\": \"0\""),
                live.replace("\"wow_kidz_live\": \"1\"", "\"wow_kidz_live\": \"0\"")};
        // The original path is restored in finally, even when an assertion fails.
        String sample = System.getProperty("firebase.database.file");
        try {
            for (String data : notLive) {
                Path file = Files.createTempFile("firebase", ".json");
                Files.write(file, data.getBytes(StandardCharsets.UTF_8));
                System.setProperty("firebase.database.file", file.toString());
                MainActivity activity = startMain();
                assertFalse(StaticClass.getInstance().isAppLive);
                assertEquals("Demo Cartoons", activity.latestDramas.selectedChannel.title);
                assertEquals(3, activity.latestDramas.dramasAdapter.getCount());
            }
        } finally {
            System.setProperty("firebase.database.file", sample);
        }
        // After restoring the sample, isAppLive must be true again, which shows the flag is
        // recomputed and not left over from the demo runs.
        assertEquals("Toon Town", startMain().latestDramas.selectedChannel.title);
        assertTrue(StaticClass.getInstance().isAppLive);
    }

    @Test
    public void statusThatCannotBeReadOrParsedBlocksNothing() throws Exception {
        String sample = System.getProperty("firebase.database.file");
        try {
            // Points at a file that does not exist; after idling, the only requirement is that no
            // dialog is showing.
            System.setProperty("firebase.database.file", sample + ".missing");
            Robolectric.buildActivity(MainActivity.class).setup();
            StandIns.waitFor(() -> true);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            String live = new String(Files.readAllBytes(Paths.get(sample)), StandardCharsets.UTF_8);
            Path file = Files.createTempFile("firebase", ".json");
            // With versionName "1.0.2", the live channel list is still expected, so this version
            // form must not block startup.
            Files.write(file, live.replace("\"versionName\": \"1\"", "\"versionName\": \"1.0.2\"").getBytes(StandardCharsets.UTF_8));
            System.setProperty("firebase.database.file", file.toString());
            assertEquals("Toon Town", startMain().latestDramas.selectedChannel.title);
        } finally {
            System.setProperty("firebase.database.file", sample);
        }
    }

    @Test
    public void tabsMadeOffScreenLoadWhenShownAndKeepTheirContent() throws Exception {
        // the pager opens on the last tab, so the first two are made off-screen
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        final MainActivity activity = controller.get();
        activity.viewPager.setCurrentItem(2);
        controller.start().resume().visible();
        // Waits for the third tab first, then visits tabs 1 and 0, so the first tab loads only
        // once it is shown.
        StandIns.waitFor(() -> activity.comedyDramas.adapter != null);
        activity.viewPager.setCurrentItem(1);
        activity.viewPager.setCurrentItem(0);
        StandIns.waitFor(() -> activity.latestDramas.dramasAdapter != null);

        // Switching back and forth must neither reload nor clear the first tab, whose grid must
        // still hold 30 items afterwards.
        for (int tab : new int[] {1, 2, 1, 0}) {
            activity.viewPager.setCurrentItem(tab);
            StandIns.waitFor(() -> true);
        }
        GridView grid = activity.latestDramas.getView().findViewById(R.id.gv_latestVideo_list);
        assertEquals(30, grid.getAdapter().getCount());
    }

    @Test
    public void tapsReloadChannelOpenPlayersAndShare() throws Exception {
        MainActivity activity = startMain();
        final LatestDramas latest = activity.latestDramas;
        GridView grid = latest.getView().findViewById(R.id.gv_latestVideo_list);

        // Tapping cell 1 should start VideoPlayer with tt02 and place the whole 30-video page in
        // allPlayListVideos.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("tt02", player.getStringExtra("videoID"));
        assertEquals("Dog Adventure 2", player.getStringExtra("videoTitle"));
        assertTrue(player.getStringExtra("thumbnailURL").endsWith("/tt02.jpg"));
        assertEquals(30, StaticClass.getInstance().allPlayListVideos.size());

        RecyclerView channels = latest.getView().findViewById(R.id.rv_channels_list);
        // Tapping the second channel reloads the grid with 20 videos and moves the selected colour
        // from row 0 to row 1.
        channels.getChildAt(1).performClick();
        StandIns.waitFor(() -> latest.dramasAdapter.getCount() == 20);
        assertEquals("Farm Song 1", latest.dramasAdapter.dramasList.get(0).title);
        assertTrue(latest.selectedChannel.selected);
        assertEquals("Funny Farm", latest.selectedChannel.title);
        assertEquals(activity.getResources().getColor(R.color.channel_normal), colorOf(channels.getChildAt(0)));
        assertEquals(activity.getResources().getColor(R.color.channel_selected), colorOf(channels.getChildAt(1)));

        // the fourth tap in a row shows the interstitial first; the player opens when it closes
        activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putInt(LatestDramas.AllPageViewers, StaticClass.adsLoadingInterval).apply();
        // The stored counter equals adsLoadingInterval, so this tap reaches the threshold.
        // Afterwards the counter must read 0; the default of -1 would show that the key had been
        // removed instead.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent webView = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webView.getComponent().getClassName());
        assertEquals("ff01", webView.getStringExtra("videoID"));
        assertEquals(0, activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .getInt(LatestDramas.AllPageViewers, -1));

        // The share button should open a chooser wrapping an ACTION_SEND intent whose text ends
        // with the package id.
        latest.getView().findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.ralmevia.wowkids"));
    }
}
