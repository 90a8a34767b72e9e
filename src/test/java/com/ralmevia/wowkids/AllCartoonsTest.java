package com.ralmevia.wowkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllCartoonsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.startYouTube();
    }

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
        StandIns.waitFor(() -> tab.dramasAdapter != null && tab.dramasAdapter.getCount() == 3);

        // the three requests answer in any order; the grid follows the channel's comedy_list
        assertEquals(Arrays.asList("Bedtime Stories", "Cat Capers", "Dog Days"), titles(tab.dramasAdapter.dramasList));
        assertEquals(56, tab.dramasAdapter.dramasList.get(0).playListItemCount);
        assertEquals(5, tab.dramasAdapter.dramasList.get(1).playListItemCount);
        assertTrue(tab.dramasAdapter.dramasList.get(2).isDrama);

        // answers that arrive last-playlist-first still end in channel order
        tab.resetDramaAdpater();
        ArrayList<MediaInfo> playlists = tab.selectedChannel.playlistArray;
        for (int i = playlists.size() - 1; i >= 0; i--) {
            final int expected = playlists.size() - i;
            tab.getTalkShowsPlayListDetailsByPlayListID(playlists.get(i));
            StandIns.waitFor(() -> tab.dramasAdapter.getCount() == expected);
        }
        assertEquals(Arrays.asList("Bedtime Stories", "Cat Capers", "Dog Days"), titles(tab.dramasAdapter.dramasList));

        RecyclerView channels = tab.getView().findViewById(R.id.rv_channels_list);
        assertEquals("Toon Town", LatestDramasTest.titleOf(channels, 0));
        channels.getChildAt(1).performClick();
        StandIns.waitFor(() -> tab.dramasAdapter.getCount() == 1);
        assertEquals("Farm Friends", tab.dramasAdapter.dramasList.get(0).title);

        GridView grid = tab.getView().findViewById(R.id.gv_Video_list);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent episodes = shadowOf(activity).getNextStartedActivity();
        assertEquals(DramaVideos.class.getName(), episodes.getComponent().getClassName());
        assertEquals("PLff1", episodes.getStringExtra("playListID"));
        assertEquals("1", episodes.getStringExtra("IsChannelDisable"));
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
        assertEquals(50, screen.dramasAdapter.getCount());

        // the second page holds five videos and one private entry
        final GridView grid = screen.findViewById(R.id.gv_Video_list);
        grid.setSelection(49);
        StandIns.waitFor(() -> screen.dramasAdapter.getCount() == 55);
        assertEquals("Farm Song 20", screen.dramasAdapter.dramasList.get(54).title);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("tt01", player.getStringExtra("videoID"));
        assertEquals(55, StaticClass.getInstance().allPlayListVideos.size());
    }

    @Test
    public void privateAndDeletedEpisodesAreLeftOut() throws Exception {
        assertEquals(Arrays.asList("Cat Adventure 1", "Cat Adventure 6", "Cat Adventure 11", "Cat Adventure 16"),
                titles(openEpisodes("PLtt1", null).dramasAdapter.dramasList));
        DramaVideos dogDays = openEpisodes("PLtt2", "1");
        assertEquals(Arrays.asList("Dog Adventure 2", "Dog Adventure 7", "Dog Adventure 12"), titles(dogDays.dramasAdapter.dramasList));

        GridView grid = dogDays.findViewById(R.id.gv_Video_list);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent webView = shadowOf(dogDays).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webView.getComponent().getClassName());
        assertEquals("tt12", webView.getStringExtra("videoID"));
    }
}
