package com.ralmevia.wowkids;

import android.content.Context;

import java.util.ArrayList;

/**
 * State shared by the screens: the live flag read from Firebase, the list handed to the player,
 * the interstitial id and the ad pacing counters kept in the "MyPreferences" preferences.
 */
public class StaticClass {

    private static StaticClass instance;

    /**
     * Opens or taps counted before an interstitial is shown.
     */
    public static int adsLoadingInterval = 3;

    public String FullScreenAdId = "YOUR_FULL_SCREEN_AD_ID";

    public boolean isAppLive;

    public ArrayList<MediaInfo> allPlayListVideos;

    public static StaticClass getInstance() {
        if (instance == null) {
            instance = new StaticClass();
        }
        return instance;
    }

    /**
     * Firebase node holding the comedy channels of the country at this index.
     */
    public String getCountryComedyChannel(int countryIndex) {
        return "comedy_channels_" + countryIndex;
    }

    public static void increasePageLoadingCount(int count, Context context, String key) {
        context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putInt(key, count).apply();
    }
}
