/*
 * Binds MediaInfo videos into RecyclerView rows inflated from item_comedy_drama and reports taps
 * through AdapterCallback. Each bind sets the title and, when the thumbnail URL is non-empty,
 * loads the image with Picasso. The list is read by position and held by reference, so changes its
 * owner makes show once the adapter is notified. VideoPlayer uses this adapter, with itself as the
 * callback, to list the videos left in StaticClass.
 */
package com.ralmevia.wowkids.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmevia.wowkids.MediaInfo;
import com.ralmevia.wowkids.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A list of videos, each a thumbnail over its title; a tap hands the video to the callback.
 */
public class ComedyDramasByChannelAdapter extends RecyclerView.Adapter<ComedyDramasByChannelAdapter.VideoViewHolder> {

    public interface AdapterCallback {
        void onItemClicked(MediaInfo videoInfo);
    }

    private Activity activity;
    private ArrayList<MediaInfo> videosList;
    private AdapterCallback callback;

    public ComedyDramasByChannelAdapter(Activity activity, ArrayList<MediaInfo> videosList, AdapterCallback callback) {
        this.activity = activity;
        this.videosList = videosList;
        this.callback = callback;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_comedy_drama, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // The entry is final so the anonymous listener can capture it. Each bind replaces the
        // row's listener, so a recycled row always reports the entry it currently shows.
        final MediaInfo videoInfo = videosList.get(position);
        holder.title.setText(videoInfo.title);
        // A null or empty URL skips Picasso and leaves whatever image the recycled view already
        // had.
        if (videoInfo.thumbnailURL != null && !videoInfo.thumbnailURL.isEmpty()) {
            Picasso.with(activity).load(videoInfo.thumbnailURL).into(holder.thumbnail);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onItemClicked(videoInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videosList.size();
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
