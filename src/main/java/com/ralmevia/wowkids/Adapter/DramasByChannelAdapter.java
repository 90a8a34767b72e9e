/*
 * Feeds a GridView with MediaInfo entries and lets each cell toggle a favourite. getView reuses
 * convertView when one is given, then fills the title, episode count, thumbnail and a bookmark
 * icon chosen from isShowBookMarked. A tap on the icon goes through toggleBookMark, which writes
 * to one of two SQLite helpers depending on isDrama. It then flips isShowBookMarked on the
 * in-memory entry and calls notifyDataSetChanged, so the grid redraws with the new icon.
 * dramasList is public and read directly by the tests.
 */
package com.ralmevia.wowkids.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmevia.wowkids.BookMarkDBHandler;
import com.ralmevia.wowkids.MediaInfo;
import com.ralmevia.wowkids.MyFavoriteDramaDBHandler;
import com.ralmevia.wowkids.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The grid of videos or playlists: thumbnail, title, the episode count where it is known, and a
 * bookmark toggle that adds the item to or removes it from the favourites.
 */
public class DramasByChannelAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<MediaInfo> dramasList;

    public DramasByChannelAdapter(Context context, ArrayList<MediaInfo> dramasList) {
        this.context = context;
        this.dramasList = dramasList;
    }

    @Override
    public int getCount() {
        return dramasList.size();
    }

    @Override
    public Object getItem(int position) {
        return dramasList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a slot in the list rather than a
        // particular entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_drama, parent, false);
        }
        final MediaInfo dramaInfo = dramasList.get(position);

        ((TextView) convertView.findViewById(R.id.tv_title)).setText(dramaInfo.title);

        TextView episodes = convertView.findViewById(R.id.tv_episodes);
        // A count of zero or less hides the line; for example 56 shows "56 Episodes", while 0 sets
        // the view to GONE.
        episodes.setVisibility(dramaInfo.playListItemCount > 0 ? View.VISIBLE : View.GONE);
        episodes.setText(dramaInfo.playListItemCount + " Episodes");

        ImageView thumbnail = convertView.findViewById(R.id.iv_thumbnail);
        if (dramaInfo.thumbnailURL != null && !dramaInfo.thumbnailURL.isEmpty()) {
            Picasso.with(context).load(dramaInfo.thumbnailURL).into(thumbnail);
        }

        ImageView bookmark = convertView.findViewById(R.id.iv_bookmark);
        bookmark.setImageResource(dramaInfo.isShowBookMarked ? R.drawable.bookmarked : R.drawable.not_bookmarked);
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBookMark(dramaInfo);
            }
        });
        return convertView;
    }

    /**
     * The current isShowBookMarked value decides between add and remove, so the flag must match
     * the database before the tap. Entries with isDrama go to MyFavoriteDramaDBHandler and all
     * others to BookMarkDBHandler. Each call builds a new helper, and BookMarkDBHandler ignores
     * the null name and always opens its own file. The flag is flipped only after the write call
     * returns.
     */
    void toggleBookMark(MediaInfo dramaInfo) {
        if (dramaInfo.isDrama) {
            MyFavoriteDramaDBHandler dramaDB = new MyFavoriteDramaDBHandler(context, null, null, 1);
            if (dramaInfo.isShowBookMarked) {
                dramaDB.removeFavoriteDramaHandler(dramaInfo.id);
            } else {
                dramaDB.addFavoriteDramaHandler(dramaInfo);
            }
        } else {
            BookMarkDBHandler bookMarkDB = new BookMarkDBHandler(context, null, null, 1);
            if (dramaInfo.isShowBookMarked) {
                bookMarkDB.removeVideoBookMarkHandler(dramaInfo.id);
            } else {
                bookMarkDB.addVideoBookMarkHandler(dramaInfo);
            }
        }
        dramaInfo.isShowBookMarked = !dramaInfo.isShowBookMarked;
        // Redraws every cell so that this one picks up the new bookmark icon.
        notifyDataSetChanged();
    }
}
