package com.ralmevia.wowkids;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComedyTabTest {

    @Before
    public void setUp() throws Exception {
        StandIns.startYouTube();
    }

    static RecyclerView videosOfRow(LinearLayout rows, int index) {
        return rows.getChildAt(index).findViewById(R.id.rv_drama_list);
    }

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

    @Test
    public void oneRowPerPlaylistOpensPlayersAndFollowsTheChannel() throws Exception {
        MainActivity activity = LatestDramasTest.startMain();
        activity.viewPager.setCurrentItem(1);
        activity.viewPager.setCurrentItem(2);
        final View tab = activity.comedyDramas.getView();
        final LinearLayout rows = tab.findViewById(R.id.fragment_container);
        StandIns.waitFor(() -> rowsLoaded(rows, 3));

        String[] titles = {"Bedtime Stories", "Cat Capers", "Dog Days"};
        int[] videos = {50, 4, 4};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
            assertEquals(videos[i], videosOfRow(rows, i).getAdapter().getItemCount());
        }

        RecyclerView catCapers = videosOfRow(rows, 1);
        catCapers.getChildAt(1).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("tt06", player.getStringExtra("videoID"));
        assertEquals("Cat Adventure 6", player.getStringExtra("videoTitle"));
        assertEquals(4, StaticClass.getInstance().allPlayListVideos.size());

        RecyclerView channels = tab.findViewById(R.id.rv_channels_list);
        channels.getChildAt(1).performClick();
        StandIns.waitFor(() -> rowsLoaded(rows, 1));
        assertEquals("Farm Friends", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        videosOfRow(rows, 0).getChildAt(0).performClick();
        Intent webView = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webView.getComponent().getClassName());
        assertEquals("ff01", webView.getStringExtra("videoID"));
    }
}
