/*
 * Shows comedy playlists for the user's chosen country, grouped by channel, with a title search
 * and interstitial ads. The first time the fragment becomes visible it reads the channel list once
 * from Firebase Realtime Database, builds a horizontal channel strip, preselects the first channel
 * and requests details of each of its playlists. Each reply is added to allDramas, the full set,
 * and allDramasList, the shown set; both are then reordered to the channel's playlist order and
 * the grid is refreshed. Selecting another channel clears both lists and repeats the requests,
 * while a counter in SharedPreferences, shared by page opens and grid taps, decides when an
 * interstitial comes first.
 */
package com.ralmevia.wowkids;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ralmevia.wowkids.Adapter.AllChannelsAdapter;
import com.ralmevia.wowkids.Adapter.DramasByChannelAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllComedyDramasList extends Fragment implements AllChannelsAdapter.AdapterCallback {

    String pageToken = "";
    /**
     * Local copy of the ad counter stored under AllPageViewers; it is re-read from preferences
     * before each decision.
     */
    int pageOpenCount;
    String searchedDrama = "";
    /**
     * Set once setup starts so later visibility changes do not rebuild the lists and channel
     * strip.
     */
    boolean isViewVisible = false;
    /**
     * Preference key of the counter shared by page opens and taps in this fragment.
     */
    static String AllPageViewers = "AllComedyDramasViewers";
    SharedPreferences preferences;
    private InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.comedy_dramas_list, container, false);
        // Preferences must be ready here because onViewCreated reads the ad counter from them
        // right after this returns.
        preferences = getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return view;
    }

    /**
     * Runs on every start, including returns from DramaVideos, so bookmark flags reflect the
     * current favorites table.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateMyFavoriteDramas();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first time the page becomes visible with no grid yet, the content is built; this
        // needs getView(), so the view must already exist.
        if (isVisibleToUser &&
                dramasBychannelIDGrid == null &&
                !isViewVisible) {

            isViewVisible = true;
            setupViewContent();
        }

        // Every time the page is shown the search is cleared, restoring the full list and the
        // channel strip once the grid adapter exists.
        if (isVisibleToUser) {
            searchedDrama = "";
            searchingVideoNow(searchedDrama);
        }
    }

    /**
     * Does nothing before setupViewContent has created the list; afterwards each item's flag is
     * set to true or false from the table, so removals are picked up as well as additions.
     */
    void updateMyFavoriteDramas() {
        MyFavoriteDramaDBHandler dbHandler = new MyFavoriteDramaDBHandler(getActivity(), null, null, 1);

        if (allDramasList != null) {
            for (MediaInfo media:allDramasList) {
                if (dbHandler.dramaExistInTable(media.id)) {
                    media.isShowBookMarked = true;
                } else {
                    media.isShowBookMarked = false;
                }
            }

            if (dramasAdapter != null) {
                dramasAdapter.dramasList = allDramasList;
                dramasAdapter.notifyDataSetChanged();
            }
        }
    }

    AllChannelsAdapter adapter;
    MediaInfo selectedChannel;
    MediaInfo selectedDramaInfo;

    /**
     * allDramas keeps every fetched playlist of the selected channel, while allDramasList is what
     * the grid shows and shrinks during a search; once the adapter exists its dramasList is this
     * same list object, so clearing either clears both.
     */
    private ArrayList<MediaInfo> allDramasList;
    private ArrayList<MediaInfo> allDramas;
    private ArrayList<MediaInfo> allChannelsList;
    private GridView dramasBychannelIDGrid;
    private ProgressDialog progress;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AdView mAdView = getView().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(getContext());
        // The listener is set before any show so that onAdClosed can open the selected episodes.
        mInterstitialAd.setAdUnitId(StaticClass.getInstance().FullScreenAdId);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        setupFullScreenAdsListener();

        // Worked example with an interval of 3: a stored 3 passes the <= test and becomes 4; the
        // next open finds 4 > 3, resets to 0 and starts polling for the ad. Taps use >= on the
        // same counter, so a tap at 3 or more can show the ad first.
        pageOpenCount = preferences.getInt(AllPageViewers, 0);

        if (pageOpenCount <= StaticClass.adsLoadingInterval) {
            pageOpenCount = pageOpenCount + 1;
            StaticClass.increasePageLoadingCount(pageOpenCount, getActivity(), AllPageViewers);

        } else {
            pageOpenCount = 0;
            StaticClass.increasePageLoadingCount(pageOpenCount, getActivity(), AllPageViewers);

            loadFullScreenAds();
        }


    }

    /**
     * Polls for the page-open interstitial; onDestroyView removes it with the view.
     */
    final Handler handler = new Handler();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending runnable, which stops the polling loop started by
        // loadFullScreenAds.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Polls every second until the interstitial is ready. No limit is set, so it keeps retrying
     * for as long as loading fails, until the view is destroyed.
     */
    void loadFullScreenAds() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    // This ad comes with the page, not with a tap, so it opens no episodes.
                    selectedDramaInfo = null;
                    mInterstitialAd.show();

                } else {
                    // Retry until the interstitial has loaded
                    handler.postDelayed(this, 1000);

                }
            }
        }, 1000);
    }

    /**
     * Builds fresh lists, finds the grid and shows a blocking spinner before the channel read; the
     * spinner is hidden by the first playlist reply or failure, by a cancelled read, or at once
     * when the first channel has no playlists.
     */
    void setupViewContent() {
        allDramasList = new ArrayList<MediaInfo>();
        allDramas = new ArrayList<MediaInfo>();
        allChannelsList = new ArrayList<MediaInfo>();
        dramasBychannelIDGrid = getView().findViewById(R.id.gv_Video_list);

        progress = new ProgressDialog(getContext());
        progress.setMessage("Loading...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();

        getChannelsList();
    }


    void getChannelsList() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // The stored country index, 0 when none was chosen, selects the database path through
        // StaticClass.
        int selectedCountry = preferences.getInt(Constants.SelectedCountryDramas, 0);
        String childPath = StaticClass.getInstance().getCountryComedyChannel(selectedCountry);

        DatabaseReference myRef = database.getReference().child(childPath);
        // Reads the path once; later changes in the database are not pushed to this screen.
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The reply can arrive after the user has left, when there is no view to fill.
                if (getView() == null) {
                    return;
                }
                // The node must hold an array of channel maps, which Firebase returns as a List of
                // HashMaps.
                ArrayList dataList = (ArrayList) dataSnapshot.getValue();
                getAllChannelsList(dataList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The spinner is hidden but no channels are shown.
                System.out.println(databaseError);
                progress.dismiss();
            }
        });

    }

    /**
     * Converts the channel maps to MediaInfo objects. The first channel is preselected and its
     * playlists are fetched at once. A missing comedy_list gives no playlists; null items inside
     * it are skipped.
     */
    public void getAllChannelsList(ArrayList channels) {

        for (int i=0; i<channels.size(); i++) {
            HashMap channelItem = (HashMap) channels.get(i);
            MediaInfo channelMedia = new MediaInfo();
            channelMedia.id = (String) channelItem.get("id");
            channelMedia.title = (String) channelItem.get("title");
            channelMedia.thumbnailURL = (String) channelItem.get("image");

            // toString lets a numeric 1, which Firebase returns as a Long, and a string "1" both
            // mark the channel disabled.
            if (channelItem.get("disable") != null &&
                    channelItem.get("disable").toString().equals("1")) {
                channelMedia.isChannelDisable = "1";
            }

            ArrayList<MediaInfo> comedyChannelInfo = new ArrayList<>();
            ArrayList comedyList = (ArrayList) channelItem.get("comedy_list");

            for (int j=0; comedyList != null && j<comedyList.size(); j++) {
                HashMap comedyItem = (HashMap) comedyList.get(j);

                if (comedyItem != null) {
                    MediaInfo comedy = new MediaInfo();
                    comedy.id = (String) comedyItem.get("id");
                    comedy.title = (String) comedyItem.get("title");

                    if (comedyItem.get("disable") != null &&
                            comedyItem.get("disable").toString().equals("1")) {
                        comedy.isChannelDisable = "1";
                    }

                    comedyChannelInfo.add(comedy);
                }

            }

            channelMedia.playlistArray = comedyChannelInfo;
            allChannelsList.add(channelMedia);

            // Only the first channel is preselected and fetched here; the others load when tapped,
            // through onItemClicked.
            if (i == 0) {
                channelMedia.selected = true;
                selectedChannel = channelMedia;

                for (MediaInfo playlist:channelMedia.playlistArray) {
                    getPlayListDetailsByPlayListID(playlist);
                }
                // With no playlist no answer comes to close the dialog.
                if (channelMedia.playlistArray.isEmpty()) {
                    progress.dismiss();
                }
            }
        }

        // The strip is built after the loop so it holds every channel; replies for the first
        // channel's playlists come back later through Retrofit callbacks.
        initRecyclerViewWithChannelList();
    }

    /**
     * Horizontal strip of channels; passing this as the callback routes taps to onItemClicked.
     */
    void initRecyclerViewWithChannelList() {

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView recList = getView().findViewById(R.id.rv_channels_list);
        recList.setLayoutManager(llm);
        adapter = new AllChannelsAdapter(getActivity(), allChannelsList, this);
        recList.setAdapter(adapter);
    }

    @Override
    public void onItemClicked(MediaInfo channelItem) {
        pageToken = "";
        progress.show();
        // Clearing first means the grid shows only playlists of the new channel as their replies
        // arrive.
        resetDramaAdapter();
        selectedChannel = channelItem;

        for (MediaInfo playlist:channelItem.playlistArray) {
            getPlayListDetailsByPlayListID(playlist);
        }
        if (channelItem.playlistArray.isEmpty()) {
            progress.dismiss();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests one playlist's details and appends each returned item to both lists, then reorders,
     * shows or refreshes the grid, reapplies the search and hides the spinner. A parse error stops
     * at the failing item and skips the reorder and grid refresh.
     */
    public void getPlayListDetailsByPlayListID(final MediaInfo playListinfo) {

        Call<Object> call = RestClient.getApiService().getPlayListDetails(playListinfo.id,  Config.YOUTUBE_API_KEY);

        // Asynchronously execute HTTP request
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (getView() == null) {
                    return;
                }

                try {
                    // The body is a generic object parsed by Gson, so it is written back to JSON
                    // text to be read with org.json.
                    String jsonString = new Gson().toJson(response.body());
                    JSONObject rootObj = new JSONObject(jsonString);

                    MyFavoriteDramaDBHandler dbHandler = new MyFavoriteDramaDBHandler(getContext(), null, null, 1);

                    JSONArray jsonArrays = rootObj.getJSONArray("items");

                    for (int i = 0; i < jsonArrays.length(); i++) {
                        JSONObject jsonObject = jsonArrays.getJSONObject(i);
                        MediaInfo mediaInfo = new MediaInfo();
                        mediaInfo.id = jsonObject.getString("id");
                        // The requested id is stored so updatePlayListDetailsInOrder can match the
                        // item to its place in the channel.
                        mediaInfo.playListId = playListinfo.id;

                        JSONObject snippetObject = jsonObject.getJSONObject("snippet");
                        mediaInfo.title = snippetObject.getString("title");
                        mediaInfo.channelID = snippetObject.getString("channelId");

                        // The disable flag comes from the selected channel, not from the playlist
                        // entry's own flag.
                        mediaInfo.isChannelDisable = selectedChannel.isChannelDisable;

                        if (snippetObject.has("thumbnails")) {
                            JSONObject thumbnails = snippetObject.getJSONObject("thumbnails");
                            // If thumbnails is present but has no high entry, getJSONObject throws
                            // and the rest of this reply is dropped.
                            JSONObject highJsonObject = thumbnails.getJSONObject("high");
                            mediaInfo.thumbnailURL= highJsonObject.getString("url");
                        }

                        if (jsonObject.has("contentDetails")) {
                            JSONObject contentObject = jsonObject.getJSONObject("contentDetails");
                            // Gson reads numbers into Double, so a count of 12 arrives as 12.0, is
                            // parsed back by org.json as a Double, and intValue gives 12.
                            mediaInfo.playListItemCount = ((Double) contentObject.get("itemCount")).intValue();
                        }

                        if (dbHandler.dramaExistInTable(mediaInfo.id)) {
                            mediaInfo.isShowBookMarked = true;
                        }

                        mediaInfo.isDrama = true;
                        allDramas.add(mediaInfo);
                        allDramasList.add(mediaInfo);
                    }

                    // Replies arrive in any order, so the lists are rebuilt in the channel's
                    // playlist order after each one.
                    updatePlayListDetailsInOrder();

                    // The first reply creates the adapter; later ones point it at the rebuilt list
                    // and redraw.
                    if (dramasAdapter == null) {
                        setupDramasListView();
                    } else {
                        dramasAdapter.dramasList = allDramasList;
                        dramasAdapter.notifyDataSetChanged();
                    }

                    if (searchedDrama != null || !searchedDrama.isEmpty()) {
                        // The reorder above refilled allDramasList with every item, so the current
                        // search is applied again to filter it.
                        searchingVideoNow(searchedDrama);
                    }

                    // Dismissed at the first reply, so other playlists may still be arriving.
                    progress.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Log error here since request failed
                Log.e("TAG", "onFailure: " + t.toString());
                progress.dismiss();
            }
        });
    }


    /**
     * Keeps, for each playlist of the selected channel in its stored order, the first fetched item
     * whose playListId matches; items of other channels and duplicates are dropped, and unanswered
     * playlists are skipped. Example: playlists [A, B, C] with replies B then A give [A, B] until
     * C arrives.
     */
    void updatePlayListDetailsInOrder() {

        if (selectedChannel == null) {
            return;
        }

        ArrayList<MediaInfo> newList = new ArrayList<>();

        for (MediaInfo playList:selectedChannel.playlistArray) {
            for (MediaInfo media:allDramas) {
                if (playList.id.equals(media.playListId)) {
                    newList.add(media);
                    break;
                }
            }
        }

        // Both lists get the same order, which drops any search filter until searchingVideoNow
        // runs again.
        allDramas.clear();
        allDramasList.clear();
        for (MediaInfo media:newList) {
            allDramas.add(media);
            allDramasList.add(media);
        }
    }


    DramasByChannelAdapter dramasAdapter;
    /**
     * The adapter receives allDramasList itself, so later changes to that list show after
     * notifyDataSetChanged.
     */
    public void setupDramasListView() {

        dramasAdapter = new DramasByChannelAdapter(getActivity(), allDramasList);
        dramasBychannelIDGrid.setAdapter(dramasAdapter);
        dramasBychannelIDGrid.deferNotifyDataSetChanged();
        dramasBychannelIDGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes allDramasList, the list the grid is showing, so it stays
                // correct while a search is active.
                selectedDramaInfo = allDramasList.get(position);

                // Tapping an item uses the same counter as page opens. At the interval, an ad is
                // shown if loaded, and the episodes open once the ad closes.
                pageOpenCount = preferences.getInt(AllPageViewers, 0);

                if (pageOpenCount >= StaticClass.adsLoadingInterval)
                {

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();

                        // Reset only when an ad is actually shown; if none is loaded the counter
                        // stays, and the next tap tries again.
                        pageOpenCount = 0;
                        StaticClass.increasePageLoadingCount(pageOpenCount, getActivity(), AllPageViewers);


                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        // If the ad is not ready, a new one is requested and the episodes open
                        // without waiting for it.
                        openDramaVideos();
                    }

                } else {
                    pageOpenCount = pageOpenCount + 1;
                    StaticClass.increasePageLoadingCount(pageOpenCount, getActivity(), AllPageViewers);
                    openDramaVideos();
                }
            }
        });
    }

    /**
     * Registered once in onViewCreated; onAdClosed is where a tap that showed an ad continues to
     * the episodes.
     */
    public void setupFullScreenAdsListener() {
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("TAG", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                Log.d("TAG", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
            }

            // Each close requests a new ad so one can be ready for the next show.
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.


                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                // Opening the episodes after the ad closes also runs for ads shown by
                // loadFullScreenAds, but those clear the selection first, so openDramaVideos does
                // nothing.
                openDramaVideos();
            }
        });
    }

    /**
     * Starts DramaVideos with the selected playlist id and the current channel's disable flag; a
     * null selection does nothing.
     */
    void openDramaVideos() {
        if (selectedDramaInfo != null) {
            Intent intent = new Intent(getActivity(), DramaVideos.class);
            intent.putExtra("playListID", selectedDramaInfo.id);
            intent.putExtra("IsChannelDisable", selectedChannel.isChannelDisable);
            startActivity(intent);
        }
    }

    /**
     * Does nothing before the first reply has created the adapter; its dramasList is
     * allDramasList, so that list is emptied too.
     */
    public void resetDramaAdapter() {
        if (dramasAdapter != null) {
            allDramas.clear();
            dramasAdapter.dramasList.clear();
            dramasAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns early until the adapter exists, so text passed before then is not remembered.
     * Otherwise it refills allDramasList from allDramas, keeping only titles that contain the text
     * ignoring case, so "cat" matches "Funny Cats"; a null or empty text restores all items.
     */
    public void searchingVideoNow(String searchedDrama) {

        if (dramasAdapter == null || dramasAdapter.dramasList == null){
            return;
        }

        this.searchedDrama = searchedDrama;
        // Both names normally point to the same list, which is refilled below while allDramas
        // stays untouched as the source.
        dramasAdapter.dramasList.clear();
        allDramasList.clear();

        if (searchedDrama != null && !searchedDrama.isEmpty()){

            for (MediaInfo videoItem : allDramas){
                if (videoItem.title.toLowerCase().contains(searchedDrama.toLowerCase())){
                    allDramasList.add(videoItem);
                }
            }
            // The channel strip and title stay hidden while a search is active and come back when
            // it is cleared.
            showAndHidePageContent(false);

        } else {

            for (MediaInfo videoItem : allDramas){
                allDramasList.add(videoItem);
            }
            showAndHidePageContent(true);
        }

        dramasAdapter.dramasList = allDramasList;
        dramasAdapter.notifyDataSetChanged();
    }

    /**
     * Shows or hides the channel strip and the title bar together.
     */
    void showAndHidePageContent(Boolean isVisible) {
        if (isVisible) {
            RecyclerView channelList = getView().findViewById(R.id.rv_channels_list);
            channelList.setVisibility(View.VISIBLE);
            RelativeLayout viewTitle = getView().findViewById(R.id.view_title);
            viewTitle.setVisibility(View.VISIBLE);
        } else {
            RecyclerView channelList = getView().findViewById(R.id.rv_channels_list);
            channelList.setVisibility(View.GONE);
            RelativeLayout viewTitle = getView().findViewById(R.id.view_title);
            viewTitle.setVisibility(View.GONE);
        }
    }
}
