package com.ralmevia.wowkids;

import java.util.ArrayList;

/**
 * One channel, playlist or video as the screens show it; a channel carries its playlists in
 * playlistArray.
 */
public class MediaInfo {

    public String id;
    public String title;
    public String thumbnailURL;
    public String channelID;
    public String channelTitle;
    public String descriptions;
    public String playListId;
    public String isChannelDisable;
    public int playListItemCount;
    public boolean selected;
    public boolean isShowBookMarked;
    public boolean isDrama;
    public ArrayList<MediaInfo> playlistArray;
}
