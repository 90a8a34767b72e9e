/*
 * Returns one cached Retrofit API instance and rebuilds it only when the base URL changes. Every
 * call re-reads the system property, so setting "youtube.base.url" between calls makes the next
 * call build a client for the new address. Responses are parsed with Gson.
 */
package com.ralmevia.wowkids;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the YouTube Data API client. The system property "youtube.base.url" replaces
 * Constants.BASE_URL; callbacks are delivered on the main thread.
 */
public class RestClient {

    private static API apiService;
    private static String apiBaseUrl;

    public static API getApiService() {
        String baseUrl = System.getProperty("youtube.base.url", Constants.BASE_URL);
        // apiBaseUrl records which URL the cache was built for. When the property moves to a
        // different address, equals fails and a new client replaces the old one.
        if (apiService == null || !baseUrl.equals(apiBaseUrl)) {
            final Handler mainThread = new Handler(Looper.getMainLooper());
            apiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainThread.post(command);
                        }
                    })
                    .build()
                    .create(API.class);
            apiBaseUrl = baseUrl;
        }
        return apiService;
    }
}
