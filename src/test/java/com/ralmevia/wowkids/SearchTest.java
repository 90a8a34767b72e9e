/*
 * Types into the toolbar SearchView and checks that only the visible tab's list is filtered,
 * case-insensitively, and that an empty query restores the full list.
 */
package com.ralmevia.wowkids;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchBoxFiltersTheVisibleTabAndClearingRestoresIt() throws Exception {
        StandIns.startYouTube();
        MainActivity activity = LatestDramasTest.startMain();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        View latest = activity.latestDramas.getView();

        // "CAT" matches titles containing "Cat", which is every fifth video of the page: 1, 6, 11,
        // 16, 21 and 26. While a query is active, the channel list and title view are hidden.
        searchView.setQuery("CAT", false);
        assertEquals(Arrays.asList("Cat Adventure 1", "Cat Adventure 6", "Cat Adventure 11", "Cat Adventure 16",
                "Cat Adventure 21", "Cat Adventure 26"), AllCartoonsTest.titles(activity.latestDramas.dramasAdapter.dramasList));
        assertEquals(View.GONE, latest.findViewById(R.id.rv_channels_list).getVisibility());
        assertEquals(View.GONE, latest.findViewById(R.id.view_title).getVisibility());

        // Clearing the query brings back all 30 videos and shows the channel list again.
        searchView.setQuery("", false);
        assertEquals(30, activity.latestDramas.dramasAdapter.getCount());
        assertEquals(View.VISIBLE, latest.findViewById(R.id.rv_channels_list).getVisibility());

        activity.viewPager.setCurrentItem(1);
        final AllComedyDramasList allCartoons = activity.allComedyDramasList;
        StandIns.waitFor(() -> allCartoons.dramasAdapter != null && allCartoons.dramasAdapter.getCount() == 3);
        // Filtering the second tab must leave the first tab's 30 items untouched.
        searchView.setQuery("dog", false);
        assertEquals(Arrays.asList("Dog Days"), AllCartoonsTest.titles(allCartoons.dramasAdapter.dramasList));
        assertEquals(30, activity.latestDramas.dramasAdapter.getCount());
        searchView.setQuery("", false);
        assertEquals(3, allCartoons.dramasAdapter.getCount());
    }
}
