/*
 * Shows one playlist as a title above a horizontal row of its videos and opens a player for the
 * tapped video, with an interstitial ad between some taps. The host must set
 * selectedComedyPlaylist, and optionally isSelectedChannelDisable, before the view is created,
 * because onViewCreated reads its title and id at once. onViewCreated starts the playlist request,
 * whose callback fills comedyDramasList and binds the adapter, and taps return through the adapter
 * callback. A tap counter kept in SharedPreferences decides whether the ad is shown first; when it
 * is, the player opens from the ad listener's onAdClosed instead of from the tap handler.
 */
package com.ralmevia.wowkids;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmevia.wowkids.Adapter.ComedyDramasByChannelAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComedyFragment extends Fragment implements ComedyDramasByChannelAdapter.AdapterCallback {

    /**
     * Must be assigned by the creator before onViewCreated; its id drives the request and its
     * title fills the heading.
     */
    public MediaInfo selectedComedyPlaylist;

    ComedyDramasByChannelAdapter adapter;
    private ArrayList<MediaInfo> comedyDramasList;
    private ProgressDialog progress;

    /**
     * Remembered on each tap so openVideoPlayer can still use it when it runs later from
     * onAdClosed.
     */
    MediaInfo selectedShow;

    /**
     * Disable flag of the owning channel, set by the host; "1" routes playback to WebViewActivity.
     */
    String isSelectedChannelDisable;

    SharedPreferences preferences;
    int pageOpenCount;
    /**
     * Preference key for the tap counter; every ComedyFragment uses it, so taps in any playlist
     * row count toward the same ad interval.
     */
    static String AllPageViewers = "AllComedyDramasViewers";

    private InterstitialAd mInterstitialAd;
    TextView comedyShowTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comedy, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A copy restored by the fragment manager has no playlist; ComedyDramas replaces it.
        if (selectedComedyPlaylist == null) {
            return;
        }

        // The list and the dialog are created before the request starts, because its callback adds
        // to the list and dismisses the dialog.
        comedyDramasList = new ArrayList<>();
        progress = new ProgressDialog(this.getContext());
        progress.setMessage("Loading...");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();

        comedyShowTitle = getView().findViewById(R.id.tv_title);
        comedyShowTitle.setText(selectedComedyPlaylist.title);

        getSelectedChannelComedyDramasList(selectedComedyPlaylist.id);

        // The interstitial starts loading as soon as the view exists so it can be ready by the tap
        // that reaches the interval; the listener is attached right after.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(StaticClass.getInstance().FullScreenAdId);

        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);
        setupFullScreenAdsListener();

        // ads work
        preferences = this.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // This initial read is refreshed on every tap, since sibling fragments write the same key.
        pageOpenCount = preferences.getInt(AllPageViewers, 0);

    }
    public void getSelectedChannelComedyDramasList(String playListID){
        Call call;

        // Only this one response is read: no page token is passed or kept, so later pages of the
        // playlist never appear in this row.
        call = RestClient.getApiService().getAllPlayListVideosList("50", playListID, Constants.APP_KEY);

        call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (getView() == null) {
                            return;
                        }
                        try {
                            // The body is turned back into JSON with Gson so it can be walked with
                            // org.json; a missing key anywhere throws JSONException, which skips
                            // building the row and only closes the dialog.
                            String jsonString = new Gson().toJson(response.body());

                            JSONObject jb = new JSONObject(jsonString);
                            JSONArray items = jb.getJSONArray("items");

                            for (int i = 0; i < items.length(); i ++) {
                                JSONObject vid = items.getJSONObject(i);

                                MediaInfo vi = new MediaInfo();
                                JSONObject snippet = vid.getJSONObject("snippet");
                                JSONObject detail = snippet.getJSONObject("resourceId");

                                // Entries titled "Private video" are dropped, so they never reach
                                // the row.
                                if (!snippet.getString("title").equals("Private video")) {
                                    vi.id = detail.getString("videoId");
                                    vi.channelID = snippet.getString("channelId");
                                    vi.title = snippet.getString("title");
                                    vi.channelTitle = snippet.getString("channelTitle");
                                    // Each video carries the channel's disable flag passed in by
                                    // the host.
                                    vi.isChannelDisable = isSelectedChannelDisable;
                                    // thumbnails and its "high" entry are optional.
                                    if (snippet.has("thumbnails") && snippet.getJSONObject("thumbnails").has("high")) {
                                        JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                                        JSONObject thumbnailDetail = thumbnails.getJSONObject("high");
                                        vi.thumbnailURL = thumbnailDetail.getString("url");
                                    }
                                    comedyDramasList.add(vi);
                                }
                            }
                            // The adapter is built only after the whole list is parsed, on the
                            // callback thread Retrofit uses for enqueue, which is the main thread
                            // on Android.
                            setupComedyDramasRecycleView();
                            progress.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        Log.e("TAG", "onFailure: "+t.toString());
                        // A network failure leaves the row empty; dismissing is still needed
                        // because the user cannot cancel the dialog.
                        progress.dismiss();
                    }
                }
        );



    }
    void setupComedyDramasRecycleView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        RecyclerView recyclerView = getView().findViewById(R.id.rv_drama_list);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ComedyDramasByChannelAdapter(this.getActivity(), comedyDramasList, this);
        recyclerView.setAdapter(adapter);
    }
    @Override
    public void onItemClicked(MediaInfo dramaVideoInfo) {
        // Publishes this row's list on the shared StaticClass instance before any navigation
        // happens.
        StaticClass.getInstance().allPlayListVideos = comedyDramasList;
        selectedShow = dramaVideoInfo;

        pageOpenCount = preferences.getInt(AllPageViewers, 0);
        // With an interval of 3 and a stored count of 0, three taps open the player directly and
        // store 1, 2 and 3; the fourth finds 3 >= 3, shows the ad and stores 0, and the player
        // opens from onAdClosed. If the ad is not loaded yet, the count stays, a new load starts
        // and the player opens at once, so the next tap tries again.
        if (pageOpenCount >= StaticClass.adsLoadingInterval) {

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                pageOpenCount = 0;
                StaticClass.increasePageLoadingCount(pageOpenCount, this.getActivity(), AllPageViewers);
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                openVideoPlayer();
            }
        }else {
            pageOpenCount = pageOpenCount + 1;
            StaticClass.increasePageLoadingCount(pageOpenCount, this.getActivity(), AllPageViewers);

            openVideoPlayer();
        }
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

                // After the ad closes, a fresh interstitial is requested for the next interval,
                // and the tap that triggered this ad is completed by opening its video.
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);

                openVideoPlayer();
            }

            // Load failures are not handled; isLoaded stays false, so taps at the interval take
            // the direct-open path.
            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });
    }
    void openVideoPlayer(){

        // Does nothing until a video has been tapped.
        if (selectedShow != null) {

            Intent intent;
            // Either the channel flag from the host or the playlist's own flag set to "1" sends
            // playback to WebViewActivity; otherwise VideoPlayer is used, and both get the same
            // three extras.
            if ((isSelectedChannelDisable != null && isSelectedChannelDisable.equals("1")) || (selectedComedyPlaylist.isChannelDisable != null && selectedComedyPlaylist.isChannelDisable.equals("1"))) {
                intent = new Intent(this.getView().getContext(), WebViewActivity.class);
            } else {
                intent = new Intent(this.getView().getContext(), VideoPlayer.class);
            }
            intent.putExtra("videoID", selectedShow.id);
            intent.putExtra("videoTitle", selectedShow.title);
            intent.putExtra("thumbnailURL", selectedShow.thumbnailURL);
            startActivity(intent);
        }
    }
}
