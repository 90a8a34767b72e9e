/*
 * Binds a list of MediaInfo channels into RecyclerView rows and keeps at most one of them flagged
 * selected. Each bind sets the row's title and a background colour taken from the selected flag.
 * When a thumbnail URL is present, Picasso loads it into the image. A tap clears selected on every
 * entry of the shared list, sets it on the tapped entry, then passes that entry to the
 * AdapterCallback. The adapter does not rebind rows itself, so a new highlight appears only when
 * the rows are next bound.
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
 * The horizontal row of channels: image and title, the selected channel highlighted. A tap marks
 * the tapped channel selected and hands it to the callback.
 */
public class AllChannelsAdapter extends RecyclerView.Adapter<AllChannelsAdapter.ChannelViewHolder> {

    public interface AdapterCallback {
        void onItemClicked(MediaInfo channelInfo);
    }

    private Activity activity;
    /**
     * The list is held by reference, and the click handler writes the selected flags into these
     * same MediaInfo objects, so whoever owns the list sees the change.
     */
    private ArrayList<MediaInfo> channelsList;
    private AdapterCallback callback;

    public AllChannelsAdapter(Activity activity, ArrayList<MediaInfo> channelsList, AdapterCallback callback) {
        this.activity = activity;
        this.channelsList = channelsList;
        this.callback = callback;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        final MediaInfo channelInfo = channelsList.get(position);
        holder.title.setText(channelInfo.title);
        holder.itemView.setBackgroundResource(channelInfo.selected ? R.color.channel_selected : R.color.channel_normal);
        // A null or empty URL skips Picasso, and a recycled row then keeps the image it showed for
        // its previous entry.
        if (channelInfo.thumbnailURL != null && !channelInfo.thumbnailURL.isEmpty()) {
            Picasso.with(activity).load(channelInfo.thumbnailURL).into(holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every entry before flagging the tapped one leaves exactly one channel
                // selected, even when a different row was selected before the tap.
                for (MediaInfo channel : channelsList) {
                    channel.selected = false;
                }
                channelInfo.selected = true;
                callback.onItemClicked(channelInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return channelsList.size();
    }

    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ChannelViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_thumbnail);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
