/*
 * Shows the user's bookmarked videos, read through BookMarkDBHandler, in a grid in reverse of the
 * order the query returns them. Clicking a video opens VideoPlayer or WebViewActivity, with a
 * full-screen ad first on some clicks. That choice rests on a counter read from SharedPreferences
 * under AllPageViewers and compared with StaticClass.adsLoadingInterval. The list is read in
 * onCreate and again in every onStart, so returning to the screen picks up bookmarks changed
 * elsewhere. selectedVideoInfo links a click to the later open, which happens at once or from the
 * ad's onAdClosed, and the delete button, after confirmation, removes every listed video from the
 * database and empties the grid.
 */
package com.ralmevia.wowkids;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.ralmevia.wowkids.Adapter.AllChannelsAdapter;
import com.ralmevia.wowkids.Adapter.DramasByChannelAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;

public class MyFavoriteVideos extends AppCompatActivity {

    /**
     * The list shown by the grid, in reversed query order; updateMyFavoriteVideos and
     * deleteAllMyFavoriteVideos replace it rather than edit it.
     */
    private ArrayList<MediaInfo> allDramasList;

    private GridView dramasBychannelIDGrid;

    DramasByChannelAdapter dramasAdapter;

    String isSelectedChannelDisable;

    AllChannelsAdapter adapter;
	
	private InterstitialAd mInterstitialAd;

	
    SharedPreferences preferences;
    /**
     * Preference key for this screen's counter, distinct from the key MyFavoriteDramas uses.
     */
    static String AllPageViewers = "MyBookmarkedDramaVideosViewers" ;
    int pageOpenCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.favorite_videos);

        setSupportActionBar(findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("My Favorite Videos");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        BookMarkDBHandler bookMarkDBHandler = new BookMarkDBHandler(getApplicationContext(), null, null, 1);

        allDramasList = bookMarkDBHandler.getAllBookMarkVideosFromDB();

        // Reversing puts the last row the query returns at the top of the grid.
        if(allDramasList.size() > 0 ){

            Collections.reverse(allDramasList);
        }

        dramasBychannelIDGrid = findViewById(R.id.gv_Video_list);


        setupVideosListView();

        setupDeleteMyFavVideos();


        // banner code

        ((AdView)findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());

        // Full screen ads code
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(StaticClass.getInstance().FullScreenAdId);

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);

        setupFullScreenAdsListener();

        //Full screen ads code end

        preferences = getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        pageOpenCount = preferences.getInt(AllPageViewers,0);

        // Counter trace on screen open, with an interval of 5: a stored 5 becomes 6 and no ad is
        // polled. On the next open 6 exceeds 5, so the counter goes back to 0 and
        // loadFullScreenAds starts polling.
        if(pageOpenCount <= StaticClass.adsLoadingInterval){
            pageOpenCount = pageOpenCount+1;

            StaticClass.increasePageLoadingCount(pageOpenCount,getApplicationContext(),AllPageViewers);
        }else {

            pageOpenCount = 0;
            StaticClass.increasePageLoadingCount(pageOpenCount,getApplicationContext(),AllPageViewers);
            loadFullScreenAds();
        }

    }
	
	@Override
    public void onStart(){
        super.onStart();  // Always call the superclass method first

        // Also runs right after onCreate on first launch, so the list is read twice then; after
        // that it refreshes the grid each time the screen comes back into view.
        updateMyFavoriteVideos();
    }


    void updateMyFavoriteVideos(){
        BookMarkDBHandler bookMarkDBHandler = new BookMarkDBHandler(getApplicationContext(), null, null, 1);

        allDramasList = bookMarkDBHandler.getAllBookMarkVideosFromDB();

        if(allDramasList.size() > 0 ){

            Collections.reverse(allDramasList);
        }

        // Before the adapter exists only the field is updated; setupVideosListView builds
        // the adapter from that field.
        if(dramasAdapter == null || allDramasList == null){
            return;
        }

        // The adapter takes the same list object, so its items match allDramasList at the
        // positions used in onItemClick.
        dramasAdapter.dramasList = allDramasList;

        dramasAdapter.notifyDataSetChanged();

    }
    /**
     * Runs the interstitial poll; onDestroy removes it with the screen.
     */
    final Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    void loadFullScreenAds(){

        // The first check comes after one second, and a shown ad ends the chain. onDestroy clears
        // any pending check, and closing the ad reaches onAdClosed, which opens the player only if
        // a video was clicked.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Retry every second until the interstitial is ready
                if (mInterstitialAd.isLoaded()) {

                    mInterstitialAd.show();
                    return;
                }

                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    public void setupVideosListView(){

        dramasAdapter = new DramasByChannelAdapter(this,allDramasList);

        dramasBychannelIDGrid.setAdapter(dramasAdapter);

        dramasBychannelIDGrid.deferNotifyDataSetChanged();

        dramasBychannelIDGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Publishes the whole current list through the StaticClass singleton and remembers
                // the clicked item for openVideoPlayer.
                StaticClass.getInstance().allPlayListVideos = allDramasList;
                selectedVideoInfo = allDramasList.get(position);
                pageOpenCount = preferences.getInt(AllPageViewers,0);

                // Click trace with an interval of 5: a stored 5 with a ready ad shows the ad,
                // resets the counter to 0 and opens the player from onAdClosed. A stored 2 becomes
                // 3 and the player opens at once. If no ad is ready, the counter is left as it is,
                // a new load is requested and the player opens, so the next click tries again.
                if(pageOpenCount >= StaticClass.adsLoadingInterval){


                    if (mInterstitialAd.isLoaded()) {

                        mInterstitialAd.show();
                        pageOpenCount = 0;
                        StaticClass.increasePageLoadingCount(pageOpenCount,getApplicationContext(),AllPageViewers);

                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());

                        openVideoPlayer();
                    }

                }else {
                    pageOpenCount = pageOpenCount+1;
                    StaticClass.increasePageLoadingCount(pageOpenCount,getApplicationContext(),AllPageViewers);
                    openVideoPlayer();
                }



            }
        });
    }

    // Full screen ads code

    public void setupFullScreenAdsListener(){
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

                Log.d("TAG", "onAdLoaded");

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.


            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.

                Log.d("TAG", "onAdOpened");

            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.

                mInterstitialAd.loadAd(new AdRequest.Builder().build());

                // Reloads an ad for a later turn, then continues the click that triggered this
                // one.
                openVideoPlayer();
            }

        });
    }

    /**
     * Set only by the grid click; until then it is null, and openVideoPlayer does nothing.
     */
    MediaInfo selectedVideoInfo;

    void openVideoPlayer(){

        if(selectedVideoInfo != null){



            Intent intent = new Intent(getApplicationContext(),VideoPlayer.class);

            // A channel flagged "1" opens WebViewActivity; any other value, null included, opens
            // VideoPlayer, and both receive the same three extras.
            if(selectedVideoInfo.isChannelDisable != null && selectedVideoInfo.isChannelDisable.equals("1")){

                intent = new Intent(getApplicationContext(), WebViewActivity.class);

            }else {

                intent = new Intent(getApplicationContext(), VideoPlayer.class);
            }

            intent.putExtra("videoID",  selectedVideoInfo.id);
            intent.putExtra("videoTitle",  selectedVideoInfo.title);
            intent.putExtra("thumbnailURL",  selectedVideoInfo.thumbnailURL);

            startActivity(intent);



        }
    }

    void setupDeleteMyFavVideos(){
        Button deleteAll = findViewById(R.id.delete_all);

        deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                showConfirmMessage();
            }
        });
    }

    void showConfirmMessage(){


        // An empty list shows no dialog.
        if(allDramasList.size() == 0){
            return;
        }


        AlertDialog.Builder builder;
        // On Lollipop and later the dialog uses the platform material alert theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(MyFavoriteVideos.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(MyFavoriteVideos.this);
        }
        builder.setTitle("Confirm")
                .setMessage("Are you sure you want to delete all my favorite videos?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete


                        deleteAllMyFavoriteVideos();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }





    /**
     * Removes each listed video by ID, then gives the field and the adapter new empty lists and
     * redraws. The grid stays empty until onStart reloads it.
     */
    void deleteAllMyFavoriteVideos(){

        BookMarkDBHandler bookMarkDBHandler = new BookMarkDBHandler(getApplicationContext(), null, null, 1);


        for (MediaInfo info :allDramasList) {

            bookMarkDBHandler.removeVideoBookMarkHandler(info.id);
        }

        allDramasList = new ArrayList<>();

        dramasAdapter.dramasList = new ArrayList<>();

        dramasAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:


                // Up behaves like Back.
                onBackPressed();


                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
