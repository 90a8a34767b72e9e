/*
 * Declares the Retrofit GET requests the app makes for a channel's latest uploads, its playlists,
 * single playlist details, a playlist's items and a channel's sections, each answered as JSON.
 * Each method returns an unexecuted Call<Object>, so the body arrives as a generic parsed object
 * that callers re-serialize and read themselves, as AllComedyDramasList does with Gson and
 * org.json. Paths are relative to the base URL of the Retrofit instance that creates this
 * interface, and each @Query value is appended to the query string already written in the path.
 */
package com.ralmevia.wowkids;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface API {

    @Headers("Accept: application/json")
    @GET("search?part=snippet,id&order=date")
    Call<Object> getLatestVideosList(@Query("maxResults") String maxResults,
                                     @Query("channelId") String channelId,
                                     @Query("key") String key,
                                     @Query("part") String part,
                                     @Query("order") String order);

    /**
     * Same request as getLatestVideosList with a pageToken added to select a later page of
     * results.
     */
    @Headers("Accept: application/json")
    @GET("search?part=snippet,id&order=date")
    Call<Object> getLatestVideosListWithPageToken(@Query("maxResults") String maxResults,
                                     @Query("channelId") String channelId,
                                     @Query("key") String key,
                                     @Query("pageToken") String pageToken,
                                     @Query("part") String part,
                                     @Query("order") String order);

   @Headers("Accept: application/json")
   @GET("playlists?part=snippet,contentDetails")
   Call<Object> getAllPlayList (@Query("maxResults") String maxResults,
                                @Query("channelId") String channelId,
                                @Query("key") String key);

    /**
     * Paged form of getAllPlayList; the extra pageToken picks which page of the channel's
     * playlists comes back.
     */
    @GET("playlists?part=snippet,contentDetails")
    Call<Object> getAllPlayListWithPageToken(@Query("maxResults") String maxResults,
                                 @Query("channelId") String channelId,
                                 @Query("key") String key,
                                 @Query("pageToken") String pageToken);

    /**
     * Looks playlists up by id instead of by channel; AllComedyDramasList sends one id per call
     * and reads items, snippet and contentDetails from the reply.
     */
    @Headers("Accept: application/json")
    @GET("playlists?part=snippet,contentDetails")
    Call<Object> getPlayListDetails (@Query("id") String id,
                                @Query("key") String key);

    @Headers("Accept: application/json")
    @GET("playlistItems?part=snippet")
    Call<Object> getAllPlayListVideosList (@Query("maxResults") String maxResults,
                                     @Query("playlistId") String playlistId,
                                     @Query("key") String key);

    @Headers("Accept: application/json")
    @GET("playlistItems?part=snippet")
    Call<Object> getAllPlayListVideosListWithPageToken (@Query("maxResults") String maxResults,
                                     @Query("playlistId") String playlistId,
                                     @Query("key") String key,
                                     @Query("pageToken") String pageToken);

    @Headers("Accept: application/json")
    @GET("channelSections?part=snippet,contentDetails")
    Call<Object> getAllEndedDramasList (@Query("maxResults") String maxResults,
                                        @Query("channelId") String channelId,
                                        @Query("key") String key);


    @Headers("Accept: application/json")
    @GET("channelSections?part=snippet,contentDetails")
    Call<Object> getAllEndedDramasListWithToken (@Query("maxResults") String maxResults,
                                        @Query("channelId") String channelId,
                                        @Query("key") String key,
                                                 @Query("pageToken") String pageToken);

}
