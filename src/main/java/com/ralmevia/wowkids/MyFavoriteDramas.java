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

/**
 * Grid of favorite dramas read from MyFavoriteDramaDBHandler, newest first, with interstitial ads
 * shown every adsLoadingInterval opens or clicks.
 */
public class MyFavoriteDramas extends AppCompatActivity {


    private ArrayList<MediaInfo> allDramasList;

    private GridView dramasBychannelIDGrid;

    DramasByChannelAdapter dramasAdapter;

    /**
     * Read side of the drama table: the list is loaded once in onCreate, so entries added
     * elsewhere appear only when the activity is recreated.
     */
    String isSelectedChannelDisable;

    AllChannelsAdapter adapter;
	
	private InterstitialAd mInterstitialAd;

    SharedPreferences preferences;
    static String AllPageViewers = "MyFavoriteDramasViewers" ;
    int pageOpenCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.favorite_dramas);

        setSupportActionBar(findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("My Favorite Cartoons");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		MyFavoriteDramaDBHandler dramaDB = new MyFavoriteDramaDBHandler(getApplicationContext(), null, null, 1);
		allDramasList = dramaDB.getAllFavoriteDramasFromDB();

        if(allDramasList.size() > 0 ){

            // Reversing the insertion order puts the most recently added favorite first.
            Collections.reverse(allDramasList);
        }
		
        dramasBychannelIDGrid = findViewById(R.id.gv_Video_list);



        setupDramasListView();
		
		setupDeleteMyFavVideos();

        // banner code

        ((AdView)findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());

        // Full screen ads code
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // The interstitial is created and loaded before the counter check below, so
        // loadFullScreenAds has an ad to wait for.
        mInterstitialAd.setAdUnitId(StaticClass.getInstance().FullScreenAdId);

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);

        setupFullScreenAdsListener();

        //Full screen ads code end

        preferences = getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        pageOpenCount = preferences.getInt(AllPageViewers,0);

        // The counter stored under AllPageViewers grows by one per open until it passes
        // adsLoadingInterval; then it resets to 0 and an ad is shown, e.g. with interval 3 the ad
        // comes on the fifth open.
        if(pageOpenCount <= StaticClass.adsLoadingInterval){
            pageOpenCount = pageOpenCount+1;

            StaticClass.increasePageLoadingCount(pageOpenCount,getApplicationContext(),AllPageViewers);
        }else {

            pageOpenCount = 0;
            StaticClass.increasePageLoadingCount(pageOpenCount,getApplicationContext(),AllPageViewers);
            loadFullScreenAds();
        }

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

        // Polls once a second until the interstitial has loaded and shows it; if it never loads,
        // polling goes on until the screen is destroyed.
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

    public void setupDramasListView(){

        dramasAdapter = new DramasByChannelAdapter(this,allDramasList);

        dramasBychannelIDGrid.setAdapter(dramasAdapter);

       dramasBychannelIDGrid.deferNotifyDataSetChanged();

        dramasBychannelIDGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole list is shared through StaticClass so the next screen can see the
                // other favorites.
                StaticClass.getInstance().allPlayListVideos = allDramasList;
                selectedVideoInfo = allDramasList.get(position);

                pageOpenCount = preferences.getInt(AllPageViewers,0);

                // The click counter shares the key used in onCreate, so opens and clicks count
                // together toward the next ad.
                if(pageOpenCount >= StaticClass.adsLoadingInterval){


                    if (mInterstitialAd.isLoaded()) {

                        mInterstitialAd.show();
                        // The counter resets only once the ad is actually shown; the episodes then
                        // open from onAdClosed.
                        pageOpenCount = 0;
                        StaticClass.increasePageLoadingCount(pageOpenCount,getApplicationContext(),AllPageViewers);

                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        // When no ad is ready, a fresh load is requested and the episodes open
                        // right away, leaving the counter at its level so the next click tries
                        // again.
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());

                        openDramaVideos();
                    }

                }else {
                    pageOpenCount = pageOpenCount+1;
                    StaticClass.increasePageLoadingCount(pageOpenCount,getApplicationContext(),AllPageViewers);
                    openDramaVideos();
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

                // Opening the episodes after the ad closes continues the click that triggered the
                // ad.
                openDramaVideos();
            }

        });
    }

    /**
     * Set by the grid click; openDramaVideos does nothing while it is null.
     */
    MediaInfo selectedVideoInfo;

    void openDramaVideos(){

        if(selectedVideoInfo != null){

            Intent in = new Intent(getApplicationContext(), DramaVideos.class);
            // A drama entry opens DramaVideos with its id passed as the playlist id.
            in.putExtra("playListID",  selectedVideoInfo.id);
            in.putExtra("IsChannelDisable",  selectedVideoInfo.isChannelDisable);

            startActivity(in);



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

        // Nothing to delete, so no dialog is shown.
        if(allDramasList.size() == 0){
            return;
        }

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Material alert theme from Lollipop on; older platforms get the default dialog theme.
            builder = new AlertDialog.Builder(MyFavoriteDramas.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(MyFavoriteDramas.this);
        }
        builder.setTitle("Confirm")
                .setMessage("Are you sure you want to delete all my favorite dramas?")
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





    void deleteAllMyFavoriteVideos(){

        MyFavoriteDramaDBHandler dramaDB = new MyFavoriteDramaDBHandler(getApplicationContext(), null, null, 1);


        // Deletes each listed id one at a time; each removal opens and closes the database.
        for (MediaInfo info :allDramasList) {

            dramaDB.removeFavoriteDramaHandler(info.id);
        }

        allDramasList = new ArrayList<>();

        // The adapter is given its own empty list, since it keeps a separate reference from
        // allDramasList.
        dramasAdapter.dramasList = new ArrayList<>();

        dramasAdapter.notifyDataSetChanged();

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
