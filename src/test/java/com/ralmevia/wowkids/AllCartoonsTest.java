/*
 * Robolectric tests for the All Cartoons tab and the DramaVideos episodes screen, with
 * StandIns.startYouTube run before each test and Firebase data read from the file named in a
 * system property. They wait until an asynchronous load has filled an adapter, then check order,
 * counts and which activity a tap starts, read through shadowOf. They cover playlist order against
 * the channel's list, paging fifty at a time, entries left out of a playlist, and the player
 * choice by the disabled flag. They also check that a screen left before its page-open ad starts
 * nothing later.
 */
package com.ralmevia.wowkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AllCartoonsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.startYouTube();
    }

    /**
     * Maps entries to their titles so whole lists can be compared in order with one assertEquals.
     */
    static List<String> titles(ArrayList<MediaInfo> list) {
        List<String> titles = new ArrayList<>();
        for (MediaInfo info : list) {
            titles.add(info.title);
        }
        return titles;
    }

    @Test
    public void tabShowsPlaylistsInChannelOrderAndOpensEpisodes() throws Exception {
        MainActivity activity = LatestDramasTest.startMain();
        activity.viewPager.setCurrentItem(1);
        final AllComedyDramasList tab = activity.allComedyDramasList;
        // The grid fills asynchronously; a count of three means every playlist request has
        // answered.
        StandIns.waitFor(() -> tab.dramasAdapter != null && tab.dramasAdapter.getCount() == 3);

        // the three requests answer in any order; the grid follows the channel's comedy_list
        assertEquals(Arrays.asList("Bedtime Stories", "Cat Capers", "Dog Days"), titles(tab.dramasAdapter.dramasList));
        // Episode counts and the isDrama flag are read from entries as placed in the grid: 56 for
        // the first, 5 for the second, and the third flagged.
        assertEquals(56, tab.dramasAdapter.dramasList.get(0).playListItemCount);
        assertEquals(5, tab.dramasAdapter.dramasList.get(1).playListItemCount);
        assertTrue(tab.dramasAdapter.dramasList.get(2).isDrama);

        // answers that arrive last-playlist-first still end in channel order
        tab.resetDramaAdapter();
        ArrayList<MediaInfo> playlists = tab.selectedChannel.playlistArray;
        // Walks the playlists from last to first and waits for each answer before the next
        // request, so answers arrive in reverse. With three playlists, expected goes 1, 2, 3 as i
        // goes 2, 1, 0.
        for (int i = playlists.size() - 1; i >= 0; i--) {
            final int expected = playlists.size() - i;
            tab.getPlayListDetailsByPlayListID(playlists.get(i));
            StandIns.waitFor(() -> tab.dramasAdapter.getCount() == expected);
        }
        assertEquals(Arrays.asList("Bedtime Stories", "Cat Capers", "Dog Days"), titles(tab.dramasAdapter.dramasList));

        RecyclerView channels = tab.getView().findViewById(R.id.rv_channels_list);
        assertEquals("Toon Town", LatestDramasTest.titleOf(channels, 0));
        // Child 1 is the second channel; tapping it replaces the grid with that channel's single
        // playlist.
        channels.getChildAt(1).performClick();
        StandIns.waitFor(() -> tab.dramasAdapter.getCount() == 1);
        assertEquals("Farm Friends", tab.dramasAdapter.dramasList.get(0).title);

        GridView grid = tab.getView().findViewById(R.id.gv_Video_list);
        // The item click goes through the grid's listener as a user tap would. The started intent
        // must carry the playlist id and the channel's disabled flag.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent episodes = shadowOf(activity).getNextStartedActivity();
        assertEquals(DramaVideos.class.getName(), episodes.getComponent().getClassName());
        assertEquals("PLff1", episodes.getStringExtra("playListID"));
        assertEquals("1", episodes.getStringExtra("IsChannelDisable"));
    }

    @Test
    public void aChannelWithoutPlaylistsShowsNoneAndBlocksNothing() throws Exception {
        // Copies the Firebase file named by the property and inserts a channel with no playlists
        // and an empty image at the head of comedy_channels_0.
        String sample = System.getProperty("firebase.database.file");
        String data = new String(Files.readAllBytes(Paths.get(sample)), StandardCharsets.UTF_8).replace(
                "\"comedy_channels_0\": [", "\"comedy_channels_0\": [{\"id\": \"UCquiet\", \"title\": \"Quiet Corner\", \"image\": \"\"},");
        Path file = Files.createTempFile("firebase", ".json");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        try {
            // Points the property at the altered copy for this test only; finally restores the
            // earlier path so later tests read the unaltered file.
            System.setProperty("firebase.database.file", file.toString());
            final MainActivity activity = LatestDramasTest.startMain();
            activity.viewPager.setCurrentItem(1);
            final AllComedyDramasList tab = activity.allComedyDramasList;
            StandIns.waitFor(() -> tab.adapter != null);
            // No dialog may be showing, even though the first channel in the list has no
            // playlists.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            RecyclerView channels = tab.getView().findViewById(R.id.rv_channels_list);
            channels.getChildAt(1).performClick();
            StandIns.waitFor(() -> tab.dramasAdapter != null && tab.dramasAdapter.getCount() == 3);
            // Tapping the empty channel after a full one must clear the grid to zero rather than
            // keep the three earlier entries.
            channels.getChildAt(0).performClick();
            assertEquals(0, tab.dramasAdapter.getCount());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            activity.viewPager.setCurrentItem(2);
            StandIns.waitFor(() -> activity.comedyDramas.adapter != null);
            // The Comedy tab's adapter reports three items and nothing is added to
            // fragment_container.
            assertEquals(3, activity.comedyDramas.adapter.getItemCount());
            assertEquals(0, ((LinearLayout) activity.comedyDramas.getView().findViewById(R.id.fragment_container)).getChildCount());
        } finally {
            System.setProperty("firebase.database.file", sample);
        }
    }

    /**
     * Taps the first item of a screen opened past the ad interval and leaves it; the page-open ad
     * then opens no second player for the screen that is gone.
     */
    static void tapAndLeaveBeforeThePageAd(ActivityController<? extends Activity> controller, Callable<Boolean> loaded) throws Exception {
        // Polls the condition, sleeping 10 ms and draining the main looper between checks, because
        // work posted to the main looper runs only when the looper is idled.
        while (!loaded.call()) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advances the main looper clock by 100 ms so work delayed that long runs before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView grid = controller.get().findViewById(R.id.gv_Video_list);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
        // Tears the activity down through pause, stop and destroy, then advances two seconds so
        // any delayed ad work would have run; no further start may appear.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void episodesLeftBeforeThePageAdOpenNoPlayerLater() throws Exception {
        // Stores a page count one above adsLoadingInterval, for example 4 when the interval is 3,
        // so opening DramaVideos counts as past the interval.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putInt(DramaVideos.AllPageViewers, StaticClass.adsLoadingInterval + 1).apply();
        final ActivityController<DramaVideos> controller =
                Robolectric.buildActivity(DramaVideos.class, new Intent().putExtra("playListID", "PLtt1")).setup();
        tapAndLeaveBeforeThePageAd(controller, () -> controller.get().dramasAdapter != null);
    }

    static DramaVideos openEpisodes(String playListID, String isChannelDisable) throws Exception {
        Intent intent = new Intent().putExtra("playListID", playListID).putExtra("IsChannelDisable", isChannelDisable);
        final DramaVideos screen = Robolectric.buildActivity(DramaVideos.class, intent).setup().get();
        StandIns.waitFor(() -> screen.dramasAdapter != null);
        return screen;
    }

    @Test
    public void episodesPageFiftyAtATimeAndOpenAPlayer() throws Exception {
        final DramaVideos screen = openEpisodes("PLtt3", null);
        assertEquals("All Episodes", screen.getSupportActionBar().getTitle());
        // The first page stops at 50 entries.
        assertEquals(50, screen.dramasAdapter.getCount());

        // the second page holds five videos and one private entry
        final GridView grid = screen.findViewById(R.id.gv_Video_list);
        // Moving the selection to position 49, the last loaded cell, is what brings the second
        // page in.
        grid.setSelection(49);
        // 50 from the first page plus five videos gives 55; the private entry adds nothing.
        StandIns.waitFor(() -> screen.dramasAdapter.getCount() == 55);
        assertEquals("Farm Song 20", screen.dramasAdapter.dramasList.get(54).title);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("tt01", player.getStringExtra("videoID"));
        // The full 55-entry list is left in StaticClass, where VideoPlayer reads it to show the
        // other videos.
        assertEquals(55, StaticClass.getInstance().allPlayListVideos.size());
    }

    @Test
    public void privateAndDeletedEpisodesAreLeftOut() throws Exception {
        // Only the remaining titles appear, and they keep their playlist order.
        assertEquals(Arrays.asList("Cat Adventure 1", "Cat Adventure 6", "Cat Adventure 11", "Cat Adventure 16"),
                titles(openEpisodes("PLtt1", null).dramasAdapter.dramasList));
        DramaVideos dogDays = openEpisodes("PLtt2", "1");
        assertEquals(Arrays.asList("Dog Adventure 2", "Dog Adventure 7", "Dog Adventure 12"), titles(dogDays.dramasAdapter.dramasList));

        GridView grid = dogDays.findViewById(R.id.gv_Video_list);
        // With IsChannelDisable "1", a tap on the third cell opens WebViewActivity instead of
        // VideoPlayer.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent webView = shadowOf(dogDays).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webView.getComponent().getClassName());
        assertEquals("tt12", webView.getStringExtra("videoID"));
    }
}
