/*
 * Stand-in for the YouTube Data API v3, which can't be reached here: a small HTTP server on
 * 127.0.0.1 that answers the three calls the app makes (search, playlists?id= and playlistItems)
 * from a sample data file, with maxResults, pageToken and nextPageToken paging, and a 400 error
 * when the key is missing. RestClient reaches it through the system property "youtube.base.url".
 */
package youtube.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the search, playlists and playlistItems calls from a JSON sample file on a loopback port
 * and pages each result list by offset. It checks only that a key is present and ignores part,
 * type, order and every other parameter it does not read, all of which the real API reads.
 */
public class YouTubeStandIn implements HttpHandler {

    private final JsonObject data;
    private final HttpServer server;

    private YouTubeStandIn(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/youtube/v3/", this);
        server.start();
    }

    /**
     * Starts a server on a free port of 127.0.0.1 that answers from the sample data file.
     */
    public static YouTubeStandIn start(String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        return new YouTubeStandIn(new JsonParser().parse(text).getAsJsonObject());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/youtube/v3/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String resource = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        JsonObject answer;
        // Any non-empty key passes here, whereas the real API rejects keys it does not recognise.
        if (!query.containsKey("key") || query.get("key").isEmpty()) {
            status = 400;
            answer = error(400, "The request is missing a valid API key.");
        } else if (resource.equals("search")) {
            answer = page(search(query.get("channelId")), query);
        } else if (resource.equals("playlists")) {
            answer = page(playlists(query.get("id")), query);
        } else if (resource.equals("playlistItems")) {
            answer = page(playlistItems(query.get("playlistId")), query);
        } else {
            status = 404;
            answer = error(404, "Unknown resource " + resource);
        }
        if (answer == null) {
            status = 400;
            answer = error(400, "Invalid page token.");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The channel's public videos and its playlists, newest first.
     */
    private List<JsonObject> search(String channelId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject video : all("videos")) {
            if (video.get("channelId").getAsString().equals(channelId) && !video.has("status")) {
                found.add(video);
            }
        }
        for (JsonObject playlist : all("playlists")) {
            if (playlist.get("channelId").getAsString().equals(channelId)) {
                found.add(playlist);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("publishedAt").getAsString().compareTo(a.get("publishedAt").getAsString());
            }
        });
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject entry : found) {
            JsonObject id = new JsonObject();
            boolean isPlaylist = entry.has("videoIds");
            id.addProperty("kind", isPlaylist ? "youtube#playlist" : "youtube#video");
            id.addProperty(isPlaylist ? "playlistId" : "videoId", entry.get("id").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#searchResult");
            item.add("id", id);
            item.add("snippet", snippet(entry, entry.get("id").getAsString()));
            items.add(item);
        }
        return items;
    }

    /**
     * The playlists of a comma-separated id list, with their item counts; unknown ids are left out.
     */
    private List<JsonObject> playlists(String ids) {
        List<JsonObject> items = new ArrayList<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            JsonObject playlist = find("playlists", id);
            if (playlist != null) {
                JsonObject contentDetails = new JsonObject();
                contentDetails.addProperty("itemCount", playlist.getAsJsonArray("videoIds").size());
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#playlist");
                item.addProperty("id", id);
                item.add("snippet", snippet(playlist, id));
                item.add("contentDetails", contentDetails);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The entries of a playlist in its order; private and deleted videos keep their place under
     * YouTube's placeholder titles, without thumbnails.
     */
    private List<JsonObject> playlistItems(String playlistId) {
        List<JsonObject> items = new ArrayList<>();
        JsonObject playlist = find("playlists", playlistId);
        // An unknown playlist gives an empty page here, whereas the real API answers 404 with
        // playlistNotFound.
        if (playlist == null) {
            return items;
        }
        JsonArray videoIds = playlist.getAsJsonArray("videoIds");
        for (int position = 0; position < videoIds.size(); position++) {
            JsonObject video = find("videos", videoIds.get(position).getAsString());
            JsonObject snippet = snippet(playlist, video.get("id").getAsString());
            snippet.addProperty("playlistId", playlistId);
            snippet.addProperty("position", position);
            if (video.has("status")) {
                snippet.addProperty("title", video.get("status").getAsString().equals("private") ? "Private video" : "Deleted video");
                snippet.remove("thumbnails");
            } else {
                snippet.addProperty("title", video.get("title").getAsString());
            }
            JsonObject resourceId = new JsonObject();
            resourceId.addProperty("kind", "youtube#video");
            resourceId.addProperty("videoId", video.get("id").getAsString());
            snippet.add("resourceId", resourceId);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#playlistItem");
            item.add("snippet", snippet);
            items.add(item);
        }
        return items;
    }

    private JsonObject snippet(JsonObject entry, String thumbnailId) {
        String channelId = entry.get("channelId").getAsString();
        // Only the high thumbnail is given, where the real API also returns default and medium
        // sizes.
        JsonObject high = new JsonObject();
        high.addProperty("url", baseUrl() + "thumbnails/" + thumbnailId + ".jpg");
        JsonObject thumbnails = new JsonObject();
        thumbnails.add("high", high);
        JsonObject snippet = new JsonObject();
        snippet.addProperty("publishedAt", entry.get("publishedAt").getAsString());
        snippet.addProperty("channelId", channelId);
        snippet.addProperty("title", entry.get("title").getAsString());
        snippet.addProperty("channelTitle", data.getAsJsonObject("channels").get(channelId).getAsString());
        snippet.add("thumbnails", thumbnails);
        return snippet;
    }

    /**
     * One page of the items: maxResults of them (5 by default, 50 at most) from the offset that
     * pageToken names, and nextPageToken while more follow; null for a token this server never gave.
     */
    private static JsonObject page(List<JsonObject> items, Map<String, String> query) {
        int maxResults = query.containsKey("maxResults") ? Math.min(50, Integer.parseInt(query.get("maxResults"))) : 5;
        String pageToken = query.get("pageToken");
        int start = 0;
        if (pageToken != null && !pageToken.isEmpty()) {
            // Page tokens here are "P" plus the start offset, e.g. "P5" for the second page of
            // five; real tokens are opaque strings.
            if (!pageToken.matches("P\\d+")) {
                return null;
            }
            start = Math.min(items.size(), Integer.parseInt(pageToken.substring(1)));
        }
        int end = Math.min(items.size(), start + maxResults);
        JsonArray pageItems = new JsonArray();
        for (JsonObject item : items.subList(start, end)) {
            pageItems.add(item);
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", items.size());
        pageInfo.addProperty("resultsPerPage", maxResults);
        JsonObject answer = new JsonObject();
        if (end < items.size()) {
            answer.addProperty("nextPageToken", "P" + end);
        }
        answer.add("pageInfo", pageInfo);
        answer.add("items", pageItems);
        return answer;
    }

    private List<JsonObject> all(String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : data.getAsJsonArray(table)) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    private JsonObject find(String table, String id) {
        for (JsonObject row : all(table)) {
            if (row.get("id").getAsString().equals(id)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The real error body also carries an errors array with reason and domain; this one has only
     * code and message.
     */
    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }

    /**
     * The query parameters; a key given twice keeps its first value.
     */
    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                if (!query.containsKey(key)) {
                    query.put(key, value);
                }
            }
        }
        return query;
    }
}
