// Replacement for the YouTube Data API v3 search (a Google server, not reachable here): a small
// HTTP server on this machine over videos.tsv, a file of invented videos. GET /youtube/v3/search
// keeps the videos whose title has every word of q, pages them by maxResults (default 5, at most
// 50) and pageToken, and gives nextPageToken only while more remain; any other request gets an
// error status.
package youtubedata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YouTubeDataServer {

    private final List<String[]> videos = new ArrayList<>();

    public static HttpServer start(int port) throws IOException {
        YouTubeDataServer data = new YouTubeDataServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", data::handle);
        server.start();
        return server;
    }

    private YouTubeDataServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                YouTubeDataServer.class.getResourceAsStream("videos.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#")) {
                    videos.add(line.split("\t")); // id, publishedAt, title
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            if (!exchange.getRequestURI().getPath().equals("/youtube/v3/search")) {
                status = 404;
                throw new IllegalArgumentException("Not found");
            }
            body = search(parameters(exchange.getRequestURI().getRawQuery()),
                    "http://" + exchange.getRequestHeaders().getFirst("Host"));
        } catch (IllegalArgumentException | JSONException e) {
            status = status == 200 ? 400 : status;
            body = "{\"error\":{\"code\":" + status + ",\"message\":" + JSONObject.quote(e.getMessage()) + "}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Only q, maxResults and pageToken are read here; part and key are ignored, whereas the real
     * search endpoint requires part and an API key or OAuth credentials.
     */
    private String search(Map<String, String> parameters, String base) throws JSONException {
        int maxResults = number(parameters.getOrDefault("maxResults", "5"), "maxResults");
        String pageToken = parameters.getOrDefault("pageToken", "");
        int offset = pageToken.isEmpty() ? 0 : number(pageToken, "pageToken");
        // This stub rejects a maxResults of 0, which the real API accepts within its range of 0 to
        // 50.
        if (maxResults < 1 || maxResults > 50) {
            throw new IllegalArgumentException("Invalid maxResults");
        }
        List<String[]> found = new ArrayList<>();
        String[] words = parameters.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (String[] video : videos) {
            String title = video[2].toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= title.contains(word);
            }
            if (all) {
                found.add(video);
            }
        }
        if (offset < 0 || offset > found.size()) {
            throw new IllegalArgumentException("Invalid pageToken");
        }
        JSONArray items = new JSONArray();
        int end = Math.min(offset + maxResults, found.size());
        for (String[] video : found.subList(offset, end)) {
            // Thumbnail URLs point back at this server through the request's Host header, not at
            // YouTube's image host.
            JSONObject thumbnail = new JSONObject().put("url", base + "/vi/" + video[0] + "/default.jpg");
            items.put(new JSONObject()
                    .put("kind", "youtube#searchResult")
                    .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", video[0]))
                    .put("snippet", new JSONObject()
                            .put("publishedAt", video[1])
                            .put("title", video[2])
                            .put("thumbnails", new JSONObject().put("default", thumbnail))));
        }
        JSONObject response = new JSONObject()
                .put("kind", "youtube#searchListResponse")
                .put("pageInfo", new JSONObject().put("totalResults", found.size()).put("resultsPerPage", maxResults))
                .put("items", items);
        if (end < found.size()) {
            // The page token is the next offset as a decimal string, so a token of 10 skips ten
            // matches; the real API gives opaque tokens.
            response.put("nextPageToken", String.valueOf(end));
        }
        return response.toString();
    }

    private static int number(String value, String name) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid " + name);
        }
    }

    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                parameters.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }
}
