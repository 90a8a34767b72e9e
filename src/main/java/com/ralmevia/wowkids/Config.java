/*
 * Holds the YouTube API key constant; the private constructor blocks instantiation.
 */
package com.ralmevia.wowkids;

public class Config {

    public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

    private Config() {
    }
}
