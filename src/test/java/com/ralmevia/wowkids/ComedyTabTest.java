/*
 * Drives the third tab through Robolectric. Each test starts the main screen, moves the pager to
 * index 2 and pumps the main looper until the tab's LinearLayout holds the expected number of rows
 * and every row's RecyclerView has an adapter. Helpers read one row's list, check that all rows
 * have loaded and count the ComedyFragment instances in the fragment manager, so a test can tell
 * rows that were added from rows left behind. The tests cover taps that start VideoPlayer or
 * WebViewActivity, switching channel, recreating the activity, and tearing it down while loads are
 * still pending.
 */
package com.ralmevia.wowkids;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ComedyTabTest {

    @Before
    public void setUp() throws Exception {
        // StandIns.startYouTube starts a server only while the youtube.base.url property is unset,
        // so every test after the first in the JVM reuses the same one.
        StandIns.startYouTube();
    }

    static RecyclerView videosOfRow(LinearLayout rows, int index) {
        return rows.getChildAt(index).findViewById(R.id.rv_drama_list);
    }

    /**
     * Returns false while the row count differs from count or while any row's list still lacks an
     * adapter; for count 3 it needs exactly three children, each with an adapter set.
     */
    static boolean rowsLoaded(LinearLayout rows, int count) {
        if (rows.getChildCount() != count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (videosOfRow(rows, i).getAdapter() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts fragments by type across the whole activity's fragment manager. A count of 1 after a
     * channel switch shows that the earlier row fragments were removed, not just hidden.
     */
    static int rowFragments(MainActivity activity) {
        int count = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            count += fragment instanceof ComedyFragment ? 1 : 0;
        }
        return count;
    }

    /**
     * Unlike StandIns.waitFor, this runs one main-looper task per check, with no deadline and no
     * idling afterwards. The caller can therefore stop the moment the rows appear, before their
     * video lists load. A condition that never holds loops forever.
     */
    static void runUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void oneRowPerPlaylistOpensPlayersAndFollowsTheChannel() throws Exception {
        MainActivity activity = LatestDramasTest.startMain();
        activity.viewPager.setCurrentItem(1);
        activity.viewPager.setCurrentItem(2);
        final View tab = activity.comedyDramas.getView();
        final LinearLayout rows = tab.findViewById(R.id.fragment_container);
        // Waits until three rows exist and each has an adapter, so the titles and counts read
        // below are final.
        StandIns.waitFor(() -> rowsLoaded(rows, 3));

        String[] titles = {"Bedtime Stories", "Cat Capers", "Dog Days"};
        // Expected item count of each row, in the same order as titles.
        int[] videos = {50, 4, 4};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
            assertEquals(videos[i], videosOfRow(rows, i).getAdapter().getItemCount());
        }

        RecyclerView catCapers = videosOfRow(rows, 1);
        // Tapping the second item of the second row should start VideoPlayer with that video's id
        // and title, and fill the shared playlist with that row's four videos.
        catCapers.getChildAt(1).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("tt06", player.getStringExtra("videoID"));
        assertEquals("Cat Adventure 6", player.getStringExtra("videoTitle"));
        assertEquals(4, StaticClass.getInstance().allPlayListVideos.size());

        RecyclerView channels = tab.findViewById(R.id.rv_channels_list);
        // Tapping the second channel replaces every row; waiting for exactly one row also confirms
        // that the three old rows are gone.
        channels.getChildAt(1).performClick();
        StandIns.waitFor(() -> rowsLoaded(rows, 1));
        assertEquals("Farm Friends", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, rowFragments(activity));

        // For this channel, a tap is expected to open WebViewActivity instead of VideoPlayer,
        // still carrying the videoID extra.
        videosOfRow(rows, 0).getChildAt(0).performClick();
        Intent webView = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webView.getComponent().getClassName());
        assertEquals("ff01", webView.getStringExtra("videoID"));
    }

    @Test
    public void recreatingTheScreenRebuildsTheRows() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.viewPager.setCurrentItem(2);
        final LinearLayout rows = activity.comedyDramas.getView().findViewById(R.id.fragment_container);
        StandIns.waitFor(() -> rowsLoaded(rows, 3));

        // recreate destroys and rebuilds the activity, so the rows must be looked up again in the
        // new ComedyDramas fragment's view.
        controller.recreate();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ComedyDramas) {
                final LinearLayout restored = fragment.getView().findViewById(R.id.fragment_container);
                StandIns.waitFor(() -> rowsLoaded(restored, 3));
            }
        }
        // Three ComedyFragment instances after recreate means restored rows were not stacked on
        // rebuilt ones, which would give six.
        assertEquals(3, rowFragments(controller.get()));
    }

    @Test
    public void leavingBeforeTheAnswersArriveCrashesNothing() throws Exception {
        // before the videos of the first tab arrive
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // The sleep lets background reads finish after destroy. The following waitFor with an
        // always-true condition then idles the looper for 100 ms, so any callbacks they posted run
        // against the destroyed activity; the test passes if none of them throws.
        Thread.sleep(500);
        StandIns.waitFor(() -> true);

        // before the channel reads of the other two tabs answer
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for the first tab's adapter means only the other two tabs' channel reads are
        // outstanding when this activity is torn down.
        StandIns.waitFor(() -> second.get().latestDramas.dramasAdapter != null);
        second.get().viewPager.setCurrentItem(1);
        second.get().viewPager.setCurrentItem(2);
        second.pause().stop().destroy();
        StandIns.waitFor(() -> true);

        // before the videos of the other two tabs arrive
        ActivityController<MainActivity> third = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = third.get();
        StandIns.waitFor(() -> activity.latestDramas.dramasAdapter != null);
        activity.viewPager.setCurrentItem(1);
        activity.viewPager.setCurrentItem(2);
        final LinearLayout rows = activity.comedyDramas.getView().findViewById(R.id.fragment_container);
        // runUntil stops as soon as three rows exist, before their lists load, so the destroy
        // below lands while those video requests are still in flight.
        runUntil(() -> rows.getChildCount() == 3);
        third.pause().stop().destroy();
        Thread.sleep(500);
        StandIns.waitFor(() -> true);
    }
}
