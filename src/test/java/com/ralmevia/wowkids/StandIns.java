package com.ralmevia.wowkids;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import java.util.concurrent.Callable;

import youtube.standin.YouTubeStandIn;

/**
 * Starts the YouTube stand-in once per JVM and points RestClient at it; waits for the screens.
 */
class StandIns {

    static void startYouTube() throws Exception {
        if (System.getProperty("youtube.base.url") == null) {
            YouTubeStandIn server = YouTubeStandIn.start(System.getProperty("youtube.sample.file"));
            System.setProperty("youtube.base.url", server.baseUrl());
        }
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the screen");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
