/*
 * Hosts the three tab fragments in a ViewPager and sets a daily repeating alarm on every start. It
 * routes search text from the toolbar to the current tab and opens the two favourites screens from
 * the menu. The fragments are created once as fields and handed out by position, so the pager
 * returns these same instances and the search handler can call them directly. Search text, whether
 * typed or submitted, reaches searchingVideoNow of the tab at position 0 or 1; the third tab
 * receives none.
 */
package com.ralmevia.wowkids;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The start screen: the toolbar with the search box and the favourites, and the three tabs in a
 * ViewPager. It also schedules the daily reminder.
 */
public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    static final String[] PAGE_TITLES = {"Latest", "All Cartoons", "Comedy"};

    ViewPager viewPager;
    /**
     * Created with the activity and kept in fields; onQueryTextChange and the tests reach each tab
     * through these references.
     */
    LatestDramas latestDramas = new LatestDramas();
    AllComedyDramasList allComedyDramasList = new AllComedyDramasList();
    ComedyDramas comedyDramas = new ComedyDramas();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        viewPager = findViewById(R.id.viewpager);
        // The tabs build their content once, so the pager keeps all three views.
        viewPager.setOffscreenPageLimit(PAGE_TITLES.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0, 1 and 2 map to the three fields. Any other position would also get
                // comedyDramas, but getCount keeps positions within 0 to 2.
                if (position == 0) {
                    return latestDramas;
                }
                return position == 1 ? allComedyDramasList : comedyDramas;
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return PAGE_TITLES[position];
            }
        });

        scheduleDailyReminder();
    }

    /**
     * One repeating alarm a day to AlarmReceiver; the same PendingIntent replaces the alarm of an
     * earlier start.
     */
    void scheduleDailyReminder() {
        PendingIntent reminder = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first alarm fires one day after this start and then every INTERVAL_DAY. RTC_WAKEUP
        // uses wall-clock time and wakes the device for it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, reminder);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submitted query is handled exactly like a change, so pressing search applies the same
        // filter again.
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only tabs 0 and 1 are filtered. On the Comedy tab the text is ignored, yet true is still
        // returned, so the SearchView treats it as handled.
        if (viewPager.getCurrentItem() == 0) {
            latestDramas.searchingVideoNow(newText);
        } else if (viewPager.getCurrentItem() == 1) {
            allComedyDramasList.searchingVideoNow(newText);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorite_dramas:
                startActivity(new Intent(this, MyFavoriteDramas.class));
                return true;
            case R.id.action_favorite_videos:
                startActivity(new Intent(this, MyFavoriteVideos.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
