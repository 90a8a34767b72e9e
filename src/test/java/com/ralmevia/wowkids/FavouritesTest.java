/*
 * Exercises bookmarking and the two favourites screens against the app's database handlers. Tests
 * tap the bookmark icon on grid cells, then read the stored rows back through BookMarkDBHandler
 * and MyFavoriteDramaDBHandler opened on the same activity. The favourites screens are built from
 * the intent the main menu starts, after rows have been written directly, so their lists show
 * exactly what was stored. deleteAll drives the confirm dialog, then checks that a second press on
 * the emptied screen shows no dialog.
 */
package com.ralmevia.wowkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() throws Exception {
        StandIns.startYouTube();
    }

    /**
     * Clicks the bookmark icon inside the cell, not the cell itself, so it toggles the bookmark
     * instead of opening a player. position is a child index, which matches the adapter position
     * only while the grid is scrolled to the top.
     */
    static void tapBookmark(GridView grid, int position) {
        grid.getChildAt(position).findViewById(R.id.iv_bookmark).performClick();
    }

    @Test
    public void bookmarkToggleAddsAndRemovesVideosAndPlaylists() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        StandIns.waitFor(() -> activity.latestDramas.dramasAdapter != null);
        GridView grid = activity.latestDramas.getView().findViewById(R.id.gv_latestVideo_list);
        // A separate handler instance reads the same stored data that the tab writes, letting the
        // test check what the taps saved.
        BookMarkDBHandler bookMarks = new BookMarkDBHandler(activity, null, null, 1);

        // Taps on cells 0 and 1 store tt01 and tt02; the expected order is the order
        // getAllBookMarkVideosFromDB returns.
        tapBookmark(grid, 0);
        tapBookmark(grid, 1);
        assertTrue(bookMarks.videoExistInTable("tt01"));
        assertTrue(bookMarks.videoExistInTable("tt02"));
        assertEquals(Arrays.asList("Cat Adventure 1", "Dog Adventure 2"), AllCartoonsTest.titles(bookMarks.getAllBookMarkVideosFromDB()));
        // A second tap on the same cell removes the bookmark and clears that item's
        // isShowBookMarked flag in the adapter's list.
        tapBookmark(grid, 0);
        assertFalse(bookMarks.videoExistInTable("tt01"));
        assertFalse(activity.latestDramas.dramasAdapter.dramasList.get(0).isShowBookMarked);

        // a bookmark removed on another screen is no longer flagged after returning
        bookMarks.removeVideoBookMarkHandler("tt02");
        // Stopping and restarting runs the lifecycle back through resume, where the flags are
        // expected to be re-read from storage, so tt02 at index 1 is no longer marked.
        controller.pause().stop().restart().start().resume();
        assertFalse(activity.latestDramas.dramasAdapter.dramasList.get(1).isShowBookMarked);

        activity.viewPager.setCurrentItem(1);
        final AllComedyDramasList allCartoons = activity.allComedyDramasList;
        // The second tab lists playlists; waiting for a count of 3 makes sure the cell tapped next
        // exists.
        StandIns.waitFor(() -> allCartoons.dramasAdapter != null && allCartoons.dramasAdapter.getCount() == 3);
        tapBookmark((GridView) allCartoons.getView().findViewById(R.id.gv_Video_list), 1);
        // A bookmark tap on a playlist is expected to land in the favourites table, not in the
        // video bookmark table, as the two assertions check.
        assertTrue(new MyFavoriteDramaDBHandler(activity, null, null, 1).dramaExistInTable("PLtt1"));
        assertFalse(bookMarks.videoExistInTable("PLtt1"));
    }

    static void deleteAll(Activity screen) {
        screen.findViewById(R.id.delete_all).performClick();
        // getLatestAlertDialog returns the confirm dialog shown by the first press. Pressing its
        // positive button and then idling the main looper lets the deletion complete.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // reset clears the recorded dialog, so the null check below proves that a press on the
        // emptied screen opens no new dialog.
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.delete_all).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void favoriteVideosScreenListsNewestFirstPlaysAndDeletesAll() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_favorite_videos);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MyFavoriteVideos.class.getName(), open.getComponent().getClassName());

        BookMarkDBHandler bookMarks = new BookMarkDBHandler(main, null, null, 1);
        bookMarks.addVideoBookMarkHandler(PlayerTest.video("tt01", "Cat Adventure 1"));
        MediaInfo farmSong = PlayerTest.video("ff01", "Farm Song 1");
        // With isChannelDisable set to "1", this video is expected to open WebViewActivity rather
        // than VideoPlayer, which the tap on position 0 checks.
        farmSong.isChannelDisable = "1";
        bookMarks.addVideoBookMarkHandler(farmSong);

        MyFavoriteVideos screen = Robolectric.buildActivity(MyFavoriteVideos.class, open).setup().get();
        assertEquals("My Favorite Videos", screen.getSupportActionBar().getTitle());
        // Newest first: Farm Song 1 was stored last and appears at index 0.
        assertEquals(Arrays.asList("Farm Song 1", "Cat Adventure 1"), AllCartoonsTest.titles(screen.dramasAdapter.dramasList));
        GridView grid = screen.findViewById(R.id.gv_Video_list);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("tt01", player.getStringExtra("videoID"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(WebViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        deleteAll(screen);
        assertEquals(0, screen.dramasAdapter.getCount());
        assertTrue(bookMarks.getAllBookMarkVideosFromDB().isEmpty());
    }

    @Test
    public void favoriteVideosLeftBeforeThePageAdOpenNoPlayerLater() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new BookMarkDBHandler(main, null, null, 1).addVideoBookMarkHandler(PlayerTest.video("tt01", "Cat Adventure 1"));
        // Stores a page-view count one past adsLoadingInterval under the key that MyFavoriteVideos
        // uses, so the screen built next starts already beyond that interval.
        main.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putInt(MyFavoriteVideos.AllPageViewers, StaticClass.adsLoadingInterval + 1).apply();
        AllCartoonsTest.tapAndLeaveBeforeThePageAd(Robolectric.buildActivity(MyFavoriteVideos.class).setup(), () -> true);
    }

    @Test
    public void favoriteCartoonsScreenListsNewestFirstOpensEpisodesAndDeletesAll() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_favorite_dramas);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MyFavoriteDramas.class.getName(), open.getComponent().getClassName());

        MyFavoriteDramaDBHandler favourites = new MyFavoriteDramaDBHandler(main, null, null, 1);
        // Stored in the order PLtt1 then PLtt2, so the newest-first list shows Dog Days before Cat
        // Capers.
        favourites.addFavoriteDramaHandler(PlayerTest.video("PLtt1", "Cat Capers"));
        favourites.addFavoriteDramaHandler(PlayerTest.video("PLtt2", "Dog Days"));

        MyFavoriteDramas screen = Robolectric.buildActivity(MyFavoriteDramas.class, open).setup().get();
        assertEquals("My Favorite Cartoons", screen.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Dog Days", "Cat Capers"), AllCartoonsTest.titles(screen.dramasAdapter.dramasList));
        GridView grid = screen.findViewById(R.id.gv_Video_list);
        // Position 1 is Cat Capers, so DramaVideos should receive PLtt1 as its playListID.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent episodes = shadowOf(screen).getNextStartedActivity();
        assertEquals(DramaVideos.class.getName(), episodes.getComponent().getClassName());
        assertEquals("PLtt1", episodes.getStringExtra("playListID"));

        deleteAll(screen);
        assertEquals(0, screen.dramasAdapter.getCount());
        assertTrue(favourites.getAllFavoriteDramasFromDB().isEmpty());
    }
}
