/*
 * Lists every episode of one playlist in a grid, fetched page by page and extended as the user
 * scrolls to the end. The launching intent supplies the playlist id and a channel disable flag.
 * onCreate shows a spinner, requests the first page, loads a banner and an interstitial, and
 * counts this opening toward an ad shown by polling. getPlayListVideos appends each page to
 * allDramasList and creates or refreshes the adapter, while onScroll requests the next page using
 * the saved pageToken. Grid taps use the same counter key to decide between showing the
 * interstitial first and opening the player directly.
 */
package com.ralmevia.wowkids;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralmevia.wowkids.Adapter.AllChannelsAdapter;
import com.ralmevia.wowkids.Adapter.DramasByChannelAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DramaVideos extends AppCompatActivity implements AbsListView.OnScrollListener{

    private GridView dramasBychannelIDGrid;
    DramasByChannelAdapter dramasAdapter;
    AllChannelsAdapter adapter;
    private ProgressDialog progress;

    private ArrayList<MediaInfo> allDramasList;
    private ArrayList<MediaInfo> allChannelsList;
    /**
     * Taken from the "playListID" extra; stays null if the extra is missing.
     */
    String selectedPlayListID;

    /**
     * Token for the next page; empty means either that no further page exists or that a request is
     * already in flight.
     */
    String pageToken = "";

    MediaInfo selectedVideoInfo;

    /**
     * Taken from the "IsChannelDisable" extra; "1" sends playback to WebViewActivity.
     */
    String isSelectedChannelDisable;

    SharedPreferences preferences;
    int pageOpenCount;
    int reWardPageOpenCount;
    /**
     * Preference key for the counter shared by openings of this activity and taps in its grid.
     */
    static String AllPageViewers = "DramaVideosViewers";

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.drama_videos);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("All Episodes");
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle bundle = getIntent().getExtras();

        // Both extras are optional; a missing one leaves its field null.
        if (bundle != null) {
            if(bundle.getString("playListID") != null) {
                selectedPlayListID = bundle.getString("playListID");
            }
            if(bundle.getString("IsChannelDisable") != null) {
                isSelectedChannelDisable = bundle.getString("IsChannelDisable");
            }
        }

        allDramasList = new ArrayList<>();
        dramasBychannelIDGrid = findViewById(R.id.gv_Video_list);
        // The activity listens to scrolls itself, which is how onScroll triggers paging.
        dramasBychannelIDGrid.setOnScrollListener(this);

        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();

        getPlayListVideos();

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(StaticClass.getInstance().FullScreenAdId);

        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);
        setupFullScreenAdsListener();

        // ads work
        preferences = this.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        pageOpenCount = preferences.getInt(AllPageViewers, 0);
        // Openings use <= here: with an interval of 3, stored values 0 to 3 are raised by one, so
        // the count can reach 4; the opening that finds 4 stores 0 and polls for the interstitial.
        // Grid taps use >= against the same key, so either path may reset it.
        if (pageOpenCount <= StaticClass.adsLoadingInterval){
            pageOpenCount = pageOpenCount + 1;
            StaticClass.increasePageLoadingCount(pageOpenCount, getApplicationContext(), AllPageViewers);
        }
        else {
            pageOpenCount = 0;
            StaticClass.increasePageLoadingCount(pageOpenCount, getApplicationContext(), AllPageViewers);
            loadFullScreenAds();
        }

    }
    /**
     * Created with the activity on the main thread, so isLoaded and show run there.
     */
    final Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    void loadFullScreenAds (){
        // The runnable re-posts itself with no retry limit until onDestroy removes it.
        // Poll every second until the interstitial is loaded, then show it
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                else
                {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    public void getPlayListVideos(){
        Call call;
        // Kept so that a failed request leaves the token for the next scroll.
        final String requestedPageToken = pageToken;

        // Uses the paged request when a token from an earlier response is held; the token is read
        // now, before the call is queued, so onScroll can clear it right after.
        if (pageToken.length() > 0){
            call = RestClient.getApiService().getAllPlayListVideosListWithPageToken("50", selectedPlayListID, Constants.APP_KEY, pageToken);

        }
        else {
            call = RestClient.getApiService().getAllPlayListVideosList("50", selectedPlayListID, Constants.APP_KEY);
        }

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String jsonString = new Gson().toJson(response.body());

                    JSONObject jb = new JSONObject(jsonString);
                    // Saving or clearing the token here is what tells onScroll whether another
                    // page exists.
                    if(jb.has("nextPageToken")) {
                        pageToken = jb.getString("nextPageToken");
                    } else {
                        pageToken = "";
                    }
                    // The bookmark lookup runs per video, so bookmarked episodes are flagged on
                    // every page.
                    BookMarkDBHandler bookmark = new BookMarkDBHandler(getApplicationContext(), null, null, 1);
                    JSONArray items = jb.getJSONArray("items");

                    for (int i = 0; i < items.length(); i ++) {
                        JSONObject vid = items.getJSONObject(i);

                        MediaInfo vi = new MediaInfo();
                        JSONObject snippet = vid.getJSONObject("snippet");

                        // Private and deleted entries are dropped; their titles are checked before
                        // any other field is read.
                        if (!snippet.getString("title").equals("Private video") && !snippet.getString("title").equals("Deleted video")) {
                            vi.title = snippet.getString("title");
                            JSONObject detail = snippet.getJSONObject("resourceId");
                            vi.id = detail.getString("videoId");
                            vi.channelID = snippet.getString("channelId");
                            vi.channelTitle = snippet.getString("channelTitle");
                            vi.isChannelDisable = isSelectedChannelDisable;
                            if (snippet.has("thumbnails") && snippet.getJSONObject("thumbnails").has("high")) {
                                JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                                JSONObject thumbnailDetail = thumbnails.getJSONObject("high");
                                vi.thumbnailURL = thumbnailDetail.getString("url");
                            }
                            // Marks videos already stored in the bookmark table.
                            if (bookmark.videoExistInTable(vi.id)){
                                vi.isShowBookMarked = true;
                            }
                            allDramasList.add(vi);
                        }
                    }

                    // The first page builds the adapter; later pages hand it the same, now longer
                    // list and notify it, so the grid keeps its items and grows.
                    if (dramasAdapter == null) {
                        setupDramasListView();
                    } else {
                        dramasAdapter.dramasList = allDramasList;
                        dramasAdapter.notifyDataSetChanged();
                    }
                    progress.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSONException stops parsing this page; the dialog still has to be
                    // dismissed because the user cannot cancel it.
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Log.e("TAG", "onFailure: "+t.toString());
                pageToken = requestedPageToken;
                progress.dismiss();
            }
        }

        );


    }

    public void setupDramasListView(){
        dramasAdapter = new DramasByChannelAdapter(this, allDramasList);
        dramasBychannelIDGrid.setAdapter(dramasAdapter);
        dramasBychannelIDGrid.deferNotifyDataSetChanged();
        dramasBychannelIDGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,long id) {

                // Publishes the full list gathered so far on the shared StaticClass instance, then
                // remembers the tapped episode for openVideoPlayer, which may run later from
                // onAdClosed.
                StaticClass.getInstance().allPlayListVideos = allDramasList;
                selectedVideoInfo = allDramasList.get(position);
                pageOpenCount = preferences.getInt(AllPageViewers, 0);
                // At or past the interval, a loaded interstitial is shown, the count is reset to
                // 0, and the player opens after the ad closes. If the ad is not loaded, a reload
                // starts and the player opens directly without a reset. Below the interval, the
                // count goes up by one.
                if (pageOpenCount >= StaticClass.adsLoadingInterval) {

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        pageOpenCount = 0;
                        StaticClass.increasePageLoadingCount(pageOpenCount, getApplicationContext(), AllPageViewers);
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mInterstitialAd.loadAd(adRequest);
                        openVideoPlayer();
                    }
                }else {
                    pageOpenCount = pageOpenCount + 1;
                    StaticClass.increasePageLoadingCount(pageOpenCount, getApplicationContext(), AllPageViewers);

                    openVideoPlayer();
                }
            }
        });
    }
    public void setupFullScreenAdsListener(){

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("TAG", "onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                Log.d("TAG", "onAdOpened");

            }

            @Override
            public void onAdClosed() {

                // Requests the next interstitial, then opens the episode whose tap produced the
                // ad. The ad shown by loadFullScreenAds also ends here; with no episode selected
                // yet, openVideoPlayer does nothing.
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);

                openVideoPlayer();
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });
    }

    void openVideoPlayer(){
        // Only the activity-level disable flag decides between WebViewActivity and VideoPlayer;
        // the same three extras go to either.
        if (selectedVideoInfo != null) {

            Intent intent = new Intent(getApplicationContext(), VideoPlayer.class);

            if (isSelectedChannelDisable != null && isSelectedChannelDisable.equals("1")) {
                intent = new Intent(getApplicationContext(), WebViewActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), VideoPlayer.class);
            }
            intent.putExtra("videoID", selectedVideoInfo.id);
            intent.putExtra("videoTitle", selectedVideoInfo.title);
            intent.putExtra("thumbnailURL", selectedVideoInfo.thumbnailURL);
            startActivity(intent);

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page once the end of the grid is reached
        if (view == dramasBychannelIDGrid) {
            // The last row is on screen when first plus visible equals total, for example 44 + 6 =
            // 50 after one full page.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if(pageToken.length() > 0) {
                    // An empty grid also meets the equality, so this check keeps paging from
                    // starting before the first page has arrived.
                    if(allDramasList.size() > 0) {
                        progress.setMessage("Loading more dramas...");
                        progress.show();
                        getPlayListVideos();
                        // Clearing the token right after queueing stops repeated onScroll calls
                        // from requesting the same page again; the response then stores the real
                        // next token or leaves it empty, and a failure puts this one back.
                        pageToken = "";
                        Log.d("Last", "Last");
                    }
                }
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        // Other menu items go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
