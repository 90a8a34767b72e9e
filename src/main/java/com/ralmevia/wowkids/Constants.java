/*
 * Shared static values: the YouTube Data API base address, an app key, and the preference key for
 * the selected country index.
 */
package com.ralmevia.wowkids;

import java.util.ArrayList;

public class Constants {

    public static final ArrayList<MediaInfo> allPlayListVideos = null;

    public static final String BASE_URL = "https://www.googleapis.com/youtube/v3/";

    public static final String APP_KEY = "YOUR_APP_API_KEY";

    public static String SelectedCountryDramas ="SelectedCountryDramas";
}
