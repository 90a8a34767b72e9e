/*
 * Shows a channel bar and a grid of each channel's latest videos, with paging, a title search and
 * interstitial ads. The content is built once the tab is visible and has a view. A single read of
 * the Firebase "status" node decides live mode, which picks the channel node to read. The first
 * channel's videos are then fetched through the REST client, 30 at a time. Fetched videos go into
 * allDramas as the full list and into allDramasList as the list the grid shows, which the search
 * rebuilds. The interstitial ad is driven by a page-open counter in SharedPreferences that both
 * page opens and grid clicks read and reset.
 */
package com.ralmevia.wowkids;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

/**
 * Acts as the channel adapter's callback, so channel taps arrive in onItemClicked, and as the
 * grid's scroll listener, which drives paging.
 */
public class LatestDramas extends Fragment implements AllChannelsAdapter.AdapterCallback , AbsListView.OnScrollListener{

    AllChannelsAdapter adapter;
    DramasByChannelAdapter dramasAdapter;
    private GridView dramasBychannelIDGrid;
    /**
     * Videos the grid shows; after a search it holds only the matches, and it is handed to the
     * adapter whenever the grid is refreshed.
     */
    private ArrayList<MediaInfo> allDramasList;
    /**
     * Every video fetched for the current channel, with no filter applied; searchingVideoNow
     * rebuilds allDramasList from it.
     */
    private ArrayList<MediaInfo> allDramas;
    private ArrayList<MediaInfo> allChannelsList;
    private ProgressDialog progress;
    RecyclerView rvChannelList;
    MediaInfo selectedVideoInfo;
    MediaInfo selectedChannel;
    float versionNameFirebase;
    ProgressBar progressBarLoadMoreVideoIfSearch;
    private InterstitialAd mInterstitialAd;
    /**
     * Next-page token from the last response; empty means either no further page or a page request
     * already in flight.
     */
    String pageToken = "";
    /**
     * Current search text; null or empty means the grid shows every fetched video.
     */
    String searchedDrama = "";
    SharedPreferences preferences;
    int pageOpenCount;
    /**
     * SharedPreferences key holding the page-open counter that decides when an interstitial is
     * shown.
     */
    static String AllPageViewers = "AllLatestShowsViewers";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.latest_dramas, container, false);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Bookmark flags are re-read each time the fragment starts, so bookmarks added or removed
        // while the fragment was stopped show in the grid.
        updateMyFavoriteVideos();
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // refresh your views here
            isViewVisible = true;
            // A view the pager created while the tab was off-screen gets its content now.
            if (dramasBychannelIDGrid == null && getView() != null) {
                setupViewContent();
            }
            // Clearing the query restores the full list and shows the channel bar whenever the tab
            // comes back into view; before the first load searchingVideoNow returns at once.
            searchedDrama = "";
            searchingVideoNow(searchedDrama);
            updateMyFavoriteVideos();
        }
    }

    /**
     * Set only to true, never back to false; onViewCreated reads it to know the tab was shown
     * before its view existed.
     */
    boolean isViewVisible  = false;
    /**
     * Re-checks each shown video against the bookmark table and sets its flag either way, so
     * removed bookmarks are cleared too. Returns before setupViewContent has created the lists.
     */
    void  updateMyFavoriteVideos(){
        BookMarkDBHandler bookMarkDBHandler = new BookMarkDBHandler(getActivity(),null,null,1);

        if (allDramasList == null){
            return;
        }

        for (MediaInfo selectedDramaInfo : allDramasList){
            if (bookMarkDBHandler.videoExistInTable(selectedDramaInfo.id)){
                selectedDramaInfo.isShowBookMarked = true;
            }
            else {
                selectedDramaInfo.isShowBookMarked = false;
            }
        }

        if (dramasAdapter != null) {
            dramasAdapter.dramasList = allDramasList;
            dramasAdapter.notifyDataSetChanged();
        }

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These preferences hold the page-open counter read below and in the grid click handler.
        preferences = getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        // Content is built only once. Here it is built if the tab was already marked visible
        // before the view existed; otherwise setUserVisibleHint builds it.
        if (dramasBychannelIDGrid == null && isViewVisible){
            setupViewContent();
        }

        //initializing banner ads
        AdView mAdView = getView().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The flag is set on the activity's window, so it stays on for every screen of that
        // activity, not just this tab.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        progressBarLoadMoreVideoIfSearch = getView().findViewById(R.id.loading_more_videos);
        //initialize Full screen ads
        mInterstitialAd = new InterstitialAd(getContext());
        // The interstitial is requested here so it has time to load before a grid click or the
        // open-page poll wants to show it; the listener is set before any show.
        mInterstitialAd.setAdUnitId(StaticClass.getInstance().FullScreenAdId);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        setupFullScreenAdsListener();



        // If the stored count is at most adsLoadingInterval, it is raised by one and passed on.
        // Otherwise it is reset to 0 and the ad poll starts. For example, with an interval of 3
        // and a stored count of 4, the count becomes 0 and loadFullScreenAds runs.
        pageOpenCount = preferences.getInt(AllPageViewers, 0);
        if (pageOpenCount <= StaticClass.adsLoadingInterval) {
            pageOpenCount = pageOpenCount + 1;
            StaticClass.increasePageLoadingCount(pageOpenCount, getContext(), AllPageViewers);
        } else {
            pageOpenCount = 0;
            StaticClass.increasePageLoadingCount(pageOpenCount, getContext(), AllPageViewers);
            loadFullScreenAds();
        }

        TextView share = getView().findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exceptions while starting the chooser are swallowed, so a failed share leaves
                // the screen unchanged.
                try {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.ralmevia.wowkids");
                    startActivity(Intent.createChooser(i, "Please Download This Application For Entertainment"));
                } catch (Exception e){

                }
            }
        });
    }


    /**
     * Polls for the page-open interstitial; onDestroyView removes it with the view.
     */
    final Handler handler = new Handler();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the pending poll here stops it from reaching for the interstitial after the
        // view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * This polls once a second until the interstitial has loaded, then shows it once. If the ad
     * never loads, the runnable keeps rescheduling itself until the view is destroyed.
     */
    void loadFullScreenAds(){
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }


    /**
     * Creates the lists, binds the grid and shows a modal spinner, then starts the chain
     * getStatus, getChannelsList, getAllChannelsList, video request. The spinner is dismissed by
     * the video response, a failure or a cancelled Firebase read. Callers run this only while
     * dramasBychannelIDGrid is null and a view exists.
     */
    void setupViewContent(){
        allDramasList = new ArrayList<>();
        allDramas = new ArrayList<>();

        allChannelsList = new ArrayList<>();
        dramasBychannelIDGrid = getView().findViewById(R.id.gv_latestVideo_list);
        dramasBychannelIDGrid.setOnScrollListener(this);
        progress = new ProgressDialog(getContext());
        progress.setMessage("Loading...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();

        getStatus();
    }

    /**
     * Reads "status" once and decides isAppLive before any channels are loaded. The app is live
     * when wow_kidz_live is "1" and the stored versionName, read as a whole number, is not below
     * the installed versionCode. For example, 5 against an installed 7 turns live mode off, while
     * 7 or 8 keeps it. Any other wow_kidz_live value or a missing key also turns it off. Each
     * successful read ends in getChannelsList.
     */
    void getStatus(){
        try {
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
            databaseReference.child("status").addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Firebase callbacks can arrive after the view is destroyed; returning
                            // here keeps them from touching dead views.
                            if (getView() == null) {
                                return;
                            }
                            HashMap statusMap = (HashMap)dataSnapshot.getValue();
                            if (statusMap.containsKey("wow_kidz_live") && statusMap.get("wow_kidz_live").toString().equals("1")){
                                StaticClass.getInstance().isAppLive = true;
                                try {
                                    PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                                    int versionCode = pInfo.versionCode;
                                    if (statusMap.containsKey("versionName")) {
                                        // A non-numeric versionName throws NumberFormatException,
                                        // caught below; the app then stays live.
                                        int versionCodeFirebase = Integer.parseInt(statusMap.get("versionName").toString());
                                        if (versionCodeFirebase < versionCode) {
                                            StaticClass.getInstance().isAppLive = false;
                                        }
                                    }
                                } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                                    e.printStackTrace();
                                }

                            }
                            else
                            {
                                StaticClass.getInstance().isAppLive =  false;
                            }

                            getChannelsList();
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            System.out.println(error);
                            progress.dismiss();
                        }
                    }
            );
        }
        catch (Exception ex){}
    }

    void getChannelsList(){
        // Live mode reads the channels_wowkids node; otherwise the channels_demo node is listed
        // instead.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        String node = "channels_wowkids";

        if (!StaticClass.getInstance().isAppLive){
            node = "channels_demo";
        }

        databaseReference.child(node).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (getView() == null) {
                            return;
                        }
                        // Each list element is one channel's map of id, title, image and an
                        // optional disable flag.
                        ArrayList<HashMap> channels = (ArrayList<HashMap>)dataSnapshot.getValue();
                        getAllChannelsList(channels);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        System.out.println(error);
                        progress.dismiss();
                    }
                }
        );
    }


    /**
     * Turns each channel map into a MediaInfo, keeping the disable flag only as the string "1".
     * The first channel is marked selected and its videos are requested before the bar is built.
     * The request is asynchronous, so the bar is in place when the response arrives. An empty list
     * builds an empty bar and requests no videos.
     */
    public void getAllChannelsList(ArrayList<HashMap> channelsLists)
    {
        for (int i= 0; i < channelsLists.size(); i++){
            HashMap channel = channelsLists.get(i);
            MediaInfo channelInfo = new MediaInfo();
            channelInfo.id = (String) channel.get("id");
            channelInfo.title = (String) channel.get("title");
            channelInfo.thumbnailURL = (String) channel.get("image");
            if (channel.get("disable") != null && channel.get("disable").toString().equals("1")){
                channelInfo.isChannelDisable = "1";
            }

            allChannelsList.add(channelInfo);

            if (i == 0){
                channelInfo.selected = true;
                getSelectedChannelLatestVideosList(channelInfo);
            }
        }
        initRecyclerViewWithChannelList();
    }

    /**
     * The adapter gets this fragment as its callback, so taps on a channel land in onItemClicked.
     */
    void initRecyclerViewWithChannelList(){
        //linear horizontal layout
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvChannelList = getView().findViewById(R.id.rv_channels_list);
        rvChannelList.setLayoutManager(linearLayoutManager);

        adapter = new AllChannelsAdapter(getActivity(),allChannelsList, this);
        rvChannelList.setAdapter(adapter);
    }

    /**
     * Clears the token so the new channel starts at its first page, and empties both video lists
     * before fetching. The channel bar is redrawn so the selected flag on its items is shown
     * again.
     */
    @Override
    public void onItemClicked(MediaInfo channelInfo) {
        pageToken = "";
        progress.show();
        resetDramaAdapter();
        getSelectedChannelLatestVideosList(channelInfo);
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the page-token call only while pageToken is non-empty; both calls pass "30", the
     * channel id, the API key, "snippet,id" and "date". Results are appended to the existing
     * lists, so a channel switch must reset them first.
     */
    public void getSelectedChannelLatestVideosList(MediaInfo selectedChannelInfo)
    {
        selectedChannel = selectedChannelInfo;
        // Kept so that a failed request leaves the token for the next scroll.
        final String requestedPageToken = pageToken;
        Call call;
        if (pageToken.length() > 0){
            call =RestClient.getApiService().getLatestVideosListWithPageToken("30", selectedChannelInfo.id, Config.YOUTUBE_API_KEY ,pageToken, "snippet,id" , "date");
        }
        else{
            call =RestClient.getApiService().getLatestVideosList("30", selectedChannelInfo.id, Config.YOUTUBE_API_KEY, "snippet,id" , "date");
        }
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (getView() == null) {
                    return;
                }
                try {
                    // The body is written back to JSON with Gson and parsed into a JSONObject, so
                    // fields can be read by name whatever type the body has.
                    String responseString = new Gson().toJson(response.body());
                    JSONObject resultResponse = new JSONObject(responseString);
                    // A missing nextPageToken leaves the token empty, which stops onScroll from
                    // asking for more pages.
                    if (resultResponse.has("nextPageToken")) {
                        pageToken = resultResponse.getString("nextPageToken");
                    } else {
                        pageToken = "";
                    }

                    BookMarkDBHandler bookMarkDBHandler = new BookMarkDBHandler(getActivity(),null,null,1);

                    JSONArray jsonArray = resultResponse.getJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject feed = jsonArray.getJSONObject(i);

                        MediaInfo selectedDramaInfo = new MediaInfo();
                        // Only items whose id holds a videoId become videos; every other item is
                        // skipped.
                        if (feed.getJSONObject("id").has("videoId")){
                            selectedDramaInfo.id = feed.getJSONObject("id").getString("videoId");
                            JSONObject snippet = feed.getJSONObject("snippet");
                            selectedDramaInfo.title = snippet.getString("title");
                            // A missing snippet, thumbnail or url field throws JSONException,
                            // which ends the loop; the catch only dismisses the spinner.
                            selectedDramaInfo.thumbnailURL = snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url");

                            if (bookMarkDBHandler.videoExistInTable(selectedDramaInfo.id)){
                                selectedDramaInfo.isShowBookMarked = true;
                            }
                            // Each video carries its channel's disable flag.
                            selectedDramaInfo.isChannelDisable= selectedChannel.isChannelDisable;
                            // Each video goes into both lists; an active search then rebuilds the
                            // shown list below.
                            allDramasList.add(selectedDramaInfo);
                            allDramas.add(selectedDramaInfo);
                        }

                    }

                    // The first page creates the adapter; later pages hand it the updated list and
                    // ask it to redraw.
                    if (dramasAdapter == null){
                        setupDramasListView();
                    }
                    else {
                        dramasAdapter.dramasList = allDramasList;
                        dramasAdapter.notifyDataSetChanged();
                    }

                    // Re-applies the active filter so a page loaded during a search shows only
                    // matching titles.
                    if (searchedDrama != null && !searchedDrama.isEmpty()){
                        searchingVideoNow(searchedDrama);
                    }
                    progress.dismiss();
                    progressBarLoadMoreVideoIfSearch.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismiss();

                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Log.e("TAG", "onFailure: "+ t.toString());
                // Puts back the token this request used, which onScroll cleared after queuing it,
                // so the next scroll retries the same page.
                pageToken = requestedPageToken;
                progress.dismiss();
                progressBarLoadMoreVideoIfSearch.setVisibility(View.GONE);
            }
        });
    }



    /**
     * Clicks either show the interstitial or open the player, depending on the shared page-open
     * counter. When the ad is shown, the player opens only after it closes, through onAdClosed.
     */
    public void setupDramasListView(){
        dramasAdapter = new DramasByChannelAdapter(getActivity(),allDramasList);
        dramasBychannelIDGrid.setAdapter(dramasAdapter);
        dramasBychannelIDGrid.deferNotifyDataSetChanged();
        dramasBychannelIDGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // The whole shown list, filtered or not, goes to StaticClass as the playlist for
                // the player.
                StaticClass.getInstance().allPlayListVideos =  allDramasList;
                // pos indexes allDramasList, which is the list last handed to the adapter.
                selectedVideoInfo = allDramasList.get(pos);

                pageOpenCount = preferences.getInt(AllPageViewers, 0);
                // The threshold here is "at least", while onViewCreated uses "above". With an
                // interval of 3, a stored count of 3 shows the ad on a click and resets the count
                // to 0. If the ad is not loaded, a new one is requested and the player opens at
                // once. The count is then left as it was, so the next click tries again.
                if (pageOpenCount >= StaticClass.adsLoadingInterval) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        pageOpenCount = 0;
                        StaticClass.increasePageLoadingCount(pageOpenCount, getContext(), AllPageViewers);

                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        openVideoPlayer();
                    }
                } else {
                    pageOpenCount = pageOpenCount + 1;
                    StaticClass.increasePageLoadingCount(pageOpenCount, getContext(), AllPageViewers);
                    openVideoPlayer();
                }

            }
        });
    }

    /**
     * Only onAdClosed does any work: it requests the next ad and opens the player. After the
     * open-page ad, selectedVideoInfo is still null unless a video was clicked, so openVideoPlayer
     * does nothing.
     */
    public  void setupFullScreenAdsListener (){
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.d("TAG", "onAdLoaded");

                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                Log.d("TAG", "onAdOpened");
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                openVideoPlayer();
            }
        });
    }
    
    /**
     * Picks WebViewActivity when the current channel's disable flag is "1", and VideoPlayer
     * otherwise. Both get the video's id, title and thumbnail URL as extras.
     */
    void openVideoPlayer(){
        if (selectedVideoInfo != null) {
            Intent videoPlayer = new Intent(getContext(), VideoPlayer.class);
            if (selectedChannel.isChannelDisable != null && selectedChannel.isChannelDisable.equals("1")){
                videoPlayer = new Intent(getContext(), WebViewActivity.class);
            }
            videoPlayer.putExtra("videoID",selectedVideoInfo.id);
            videoPlayer.putExtra("videoTitle",selectedVideoInfo.title);
            videoPlayer.putExtra("thumbnailURL", selectedVideoInfo.thumbnailURL);
            startActivity(videoPlayer);
        }
    }

    /**
     * Does nothing before the first page created the adapter. It empties the adapter's list and
     * the full list, so the next response starts fresh.
     */
    public void resetDramaAdapter(){
        if (dramasAdapter != null){
            pageToken = "";
            dramasAdapter.dramasList.clear();
            allDramas.clear();
            dramasAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging triggers only when the last grid item is visible and the scroll event came from
        // the drama grid. The page token is cleared right after the request is queued. Repeated
        // scroll callbacks then see an empty token and skip, so only one page request is in flight
        // at a time. The response restores the token if another page exists, and a failed
        // request puts back the token it asked for.
        if( view == dramasBychannelIDGrid && firstVisibleItem + visibleItemCount == totalItemCount){
            // The list must be non-empty too, so a search with no matches never triggers paging.
            if (pageToken.length() > 0 && allDramasList.size() > 0 ) {

                if (searchedDrama == null || searchedDrama.isEmpty()) {
                    progress.setMessage("Loading more dramas...");
                    progress.show();
                }
                else {
                    progressBarLoadMoreVideoIfSearch.setVisibility(View.VISIBLE);
                }
                // getSelectedChannelLatestVideosList reads pageToken while building the call, so
                // clearing it after the call returns does not change the request just queued.
                getSelectedChannelLatestVideosList(selectedChannel);
                pageToken = "";
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }



    /**
     * Filters allDramas by a case-insensitive substring match on the title. For example, "cartoon"
     * matches "My Cartoon Show" because both are lowercased first. An empty or null query copies
     * every video back and shows the channel bar; any other query hides the bar and the title
     * view.
     */
    public void searchingVideoNow(String query){
        // nothing to filter until the first list of videos has been loaded
        if (allDramas == null || dramasAdapter == null){
            return;
        }
        searchedDrama = query;
        // The adapter's list is emptied before allDramasList; after any refresh they are the same
        // list, and both end up pointing at the rebuilt result.
        dramasAdapter.dramasList.clear();
        allDramasList.clear();
        // allDramasList will contain results
        if (query == null || query.isEmpty()){
            for (MediaInfo drama : allDramas){
                allDramasList.add(drama);
            }
            showAndHidePageContent(true);
        }
        else {
            for (MediaInfo drama : allDramas){
                if (drama.title.toLowerCase().contains(query.toLowerCase())){
                    allDramasList.add(drama);
                }
            }
            showAndHidePageContent(false);
        }
        dramasAdapter.dramasList = allDramasList;
        dramasAdapter.notifyDataSetChanged();
    }


    /**
     * Returns before the channel bar exists, so a search before the channels load leaves the
     * layout as it is.
     */
    void showAndHidePageContent(Boolean show){
        if (rvChannelList == null){
            return;
        }
        if (show){
            rvChannelList.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.view_title).setVisibility(View.VISIBLE);
        }
        else {
            rvChannelList.setVisibility(View.GONE);
            getView().findViewById(R.id.view_title).setVisibility(View.GONE);
        }
    }
}
