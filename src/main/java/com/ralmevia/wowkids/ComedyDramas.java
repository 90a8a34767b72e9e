/*
 * Shows a horizontal row of comedy channels read once from Firebase and, beneath it, one
 * ComedyFragment per playlist of the selected channel. The first time the page turns visible,
 * setupViewContent shows a blocking spinner. getChannelsList then reads the stored country index,
 * resolves a database path through StaticClass and does a single read. getAllChannelsList turns
 * the result into MediaInfo objects, and initRecyclerViewWithChannelList binds them and fills the
 * container for the first channel. Channel taps come back through the adapter callback and refill
 * the container. preferences, set in onCreateView, must exist before the first load runs.
 */
package com.ralmevia.wowkids;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralmevia.wowkids.Adapter.AllChannelsAdapter;
import com.ralmevia.wowkids.Adapter.DramasByChannelAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ComedyDramas extends Fragment implements AllChannelsAdapter.AdapterCallback {
    ScrollView comedyScrollView;
    AllChannelsAdapter adapter;
    DramasByChannelAdapter dramasAdapter;
    /**
     * Channels built from the Firebase data, in database order; the first one is shown when the
     * screen opens.
     */
    private ArrayList<MediaInfo> allChannelsList;
    SharedPreferences preferences;
    /**
     * Created on the first load only, so a non-null value also tells setUserVisibleHint that
     * loading has already started.
     */
    private ProgressDialog progress;
    boolean isViewVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.all_comedy_dramas, container, false);

        preferences = this.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Load the channel list only once, the first time the page becomes visible
        if (isVisibleToUser && progress == null && !isViewVisible) {
            isViewVisible = true;
            // Before the pager has created the view, onViewCreated starts the load instead.
            if (getView() != null) {
                setupViewContent();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds keep-screen-on to the host activity's window, not just to this fragment's view,
        // then requests a banner ad for the adView in this layout.
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AdView mAdView = getView().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        if (isViewVisible && progress == null) {
            setupViewContent();
        }
    }

    void setupViewContent(){
        allChannelsList = new ArrayList<>();
        progress = new ProgressDialog(this.getContext());
        progress.setMessage("Loading...");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();

        getChannelsList();
    }
    void getChannelsList(){

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Falls back to country index 0 when no selection has been stored under this key.
        int channelIndex = preferences.getInt(Constants.SelectedCountryDramas, 0);

        String firebaseCountryPath = StaticClass.getInstance().getCountryComedyChannel(channelIndex);

        DatabaseReference ref = database.getReference().child(firebaseCountryPath);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Nothing is left to fill once the page's view is gone.
                if (getView() == null) {
                    return;
                }
                // Firebase returns array-like data as a List, with null in the slots for missing
                // indexes; getAllChannelsList relies on this shape.
                ArrayList<Object> myArrayList =(ArrayList<Object>) dataSnapshot.getValue();
                getAllChannelsList(myArrayList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println(databaseError);
                // The dialog is not cancelable, so it must be dismissed here or the screen stays
                // blocked after a failed read.
                progress.dismiss();
            }
        });
    }
    public void getAllChannelsList(ArrayList<Object> myArrayList){

        for (int index = 0; index < myArrayList.size(); index++) {
            // Null entries come from gaps in the Firebase array and are skipped, so a gap adds no
            // channel.
            HashMap<String, Object> hashmap = (HashMap<String, Object>) myArrayList.get(index);
            if (hashmap != null) {
                MediaInfo model = new MediaInfo();
                model.id = (String) hashmap.get("id");
                model.title = (String) hashmap.get("title");
                model.thumbnailURL = (String) hashmap.get("image");
                // Using toString lets both a numeric 1 (Firebase hands numbers back as Long) and
                // the string "1" mark the channel disabled; 0, "0" or a missing key leaves the
                // flag untouched.
                if (hashmap.get("disable") != null && hashmap.get("disable").toString().equals("1")){
                    model.isChannelDisable = "1";
                }
                ArrayList<MediaInfo> playListVideos = new ArrayList<>();

                ArrayList<Object> playList = (ArrayList<Object>) hashmap.get("comedy_list");
                // Each entry of comedy_list becomes one playlist of this channel; null slots are
                // skipped the same way as at the channel level, and a missing list adds none.
                for (int pIndex = 0; playList != null && pIndex < playList.size(); pIndex++) {
                    HashMap<String, Object> playListHashmap = (HashMap<String, Object>)playList.get(pIndex);
                    if (playListHashmap != null) {
                        MediaInfo playlistMediaInfo = new MediaInfo();
                        playlistMediaInfo.id = (String) playListHashmap.get("id");
                        playlistMediaInfo.title = (String) playListHashmap.get("title");
                        if (playListHashmap.get("disable") != null && playListHashmap.get("disable").toString().equals("1")){
                            playlistMediaInfo.isChannelDisable = "1";
                        }
                        playListVideos.add(playlistMediaInfo);
                    }
                }
                model.playlistArray = playListVideos;
                allChannelsList.add(model);
                // Only the entry at raw index 0 is marked selected; if that slot was null, no
                // channel starts selected.
                if (index == 0) {
                    model.selected = true;
                }
            }
        }

        initRecyclerViewWithChannelList();
    }
    void initRecyclerViewWithChannelList(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        RecyclerView recyclerView = getView().findViewById(R.id.rv_channels_list);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AllChannelsAdapter(this.getActivity(), allChannelsList, this);
        recyclerView.setAdapter(adapter);
        // The spinner closes once the list is bound, and the container is filled for channel 0
        // only when at least one channel was parsed.
        progress.dismiss();

        if (allChannelsList.size() > 0) {
            addFragment(allChannelsList.get(0));
        }
    }
    /**
     * Each playlist gets its own committed transaction, and every fragment receives the channel's
     * disable flag so its player choice follows the channel; a channel with an empty playlist
     * array adds nothing.
     */
    private void addFragment(MediaInfo channelVideoInfo){
        // The rows of the channel shown before leave the fragment manager first.
        FragmentTransaction removal = getFragmentManager().beginTransaction();
        for (Fragment shown : getFragmentManager().getFragments()) {
            if (shown instanceof ComedyFragment) {
                removal.remove(shown);
            }
        }
        removal.commit();
        // One ComedyFragment per playlist of the selected channel
        for (MediaInfo videoInfo : channelVideoInfo.playlistArray){
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            ComedyFragment fragm = new ComedyFragment();
            fragm.selectedComedyPlaylist = videoInfo;
            fragm.isSelectedChannelDisable = channelVideoInfo.isChannelDisable;
            fragmentTransaction.add(R.id.fragment_container, fragm);
            fragmentTransaction.commit();
        }
        // Hides the spinner shown by onItemClicked; on the first load it was already dismissed by
        // initRecyclerViewWithChannelList.
        progress.hide();
    }

    @Override
    public void onItemClicked(MediaInfo videoInfo) {
        // Shows the spinner, clears the views currently in the container, adds the clicked
        // channel's playlists, then notifies the adapter so the channel row is redrawn.
        progress.show();
        ((LinearLayout) getView().findViewById(R.id.fragment_container)).removeAllViews();
        addFragment(videoInfo);
        adapter.notifyDataSetChanged();
    }
}
