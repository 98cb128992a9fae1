/*
 * The handler map is looked up by the exact request path, so a registered path overrides any file
 * of the same name. Any path without a handler falls back to the folder, which gives 404 for a
 * missing file or for a path containing "..". Request bodies are read as ISO-8859-1, which maps
 * each byte to one char. Callers build URLs from getBase, inspect getReceived afterwards and end
 * with stop.
 */
package com.mirabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the station's server, which can't be had here. Serves the files of a station
 * folder on 127.0.0.1 (in text files "${base}" becomes the server's own address), records every
 * request, and answers the app's calls through handlers that compute their answer from what
 * they received.
 */
public class StationServer {

    /** One request as the server received it. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, List<String>> headers;

        Request(HttpExchange exchange, String body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            this.body = body;
            headers = exchange.getRequestHeaders();
        }
    }

    /** An answer: status and body. */
    public static class Response {
        public final int status;
        public final byte[] body;

        public Response(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8));
        }

        public Response(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    private final File folder;
    private final HttpServer server;
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Function<Request, Response>> handlers = new HashMap<>();

    public StationServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        registerStationServices();
        server.start();
        setHandler("/search", this::searchEpisodes);
        new AccountService(this);
        addSendingHandlers();
    }

    /**
     * The calls that send to the station: a photo's or video's or voice message's details (GET
     * query), a text message (form post) and a voice message with its file (multipart post). Each
     * is taken only when all that it needs is there (and a text message is no longer than 500).
     */
    private void addSendingHandlers() {
        Function<Request, Response> details = request -> {
            Map<String, String> fields = fields(request.query);
            return result(complete(fields, "filename", "fname", "lname", "email", "phone"));
        };
        setHandler("/media/image", details);
        setHandler("/media/video", details);
        setHandler("/media/audio", details);
        setHandler("/text", request -> {
            Map<String, String> fields = fields(request.body);
            boolean taken = complete(fields, "message", "email") && fields.get("message").length() <= 500;
            return new Response(200, "{\"code\":\"" + (taken ? 1 : 0) + "\",\"message\":\""
                    + (taken ? "Thank you" : "A message of up to 500 characters and an email are needed") + "\"}");
        });
        setHandler("/ws/setAudioMessageMaster.php", request -> {
            Map<String, String> fields = new HashMap<>();
            Matcher part = Pattern.compile("name=\"(\\w+)\"[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL)
                    .matcher(request.body);
            while (part.find()) {
                fields.put(part.group(1), part.group(2));
            }
            return result(complete(fields, "file", "fname", "lname", "email", "phone"));
        });
    }

    static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static boolean complete(Map<String, String> fields, String... names) {
        for (String name : names) {
            String value = fields.get(name);
            if (value == null || value.trim().isEmpty() || (name.equals("email") && !value.contains("@"))) {
                return false;
            }
        }
        return true;
    }

    private static Response result(boolean taken) {
        return new Response(200, "{\"result_code\":" + (taken ? 1 : 0) + "}");
    }

    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Request> getReceived() {
        return received;
    }

    /** Answers requests to path with handler instead of a file; returns the handler it replaces. */
    public Function<Request, Response> setHandler(String path, Function<Request, Response> handler) {
        return handlers.put(path, handler);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange,
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
        received.add(request);
        Function<Request, Response> handler = handlers.get(request.path);
        Response response = handler != null ? handler.apply(request) : file(request.path);
        byte[] body = response.body;
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The services that answer from their query: the group's stations near lat/lon
     * (/stations.json?lon=..&lat=..) and the schedule in the local time of a user at lon
     * (/schedule.json?lon=..&lat=..&time=..). Without a query they serve the file.
     */
    private void registerStationServices() {
        setHandler("/stations.json", request -> fromFile(request, this::nearStations));
        setHandler("/schedule.json", request -> fromFile(request, this::localSchedule));
    }

    private Response fromFile(Request request, BiFunction<JSONObject, Map<String, String>, JSONObject> service) {
        try {
            Response file = file(request.path);
            if (request.query == null || file.status != 200) {
                return file;
            }
            Map<String, String> query = new HashMap<>();
            for (String pair : request.query.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
            return new Response(200, service.apply(new JSONObject(new String(file.body, StandardCharsets.UTF_8)), query).toString());
        } catch (IOException | JSONException | RuntimeException e) {
            return new Response(400, String.valueOf(e));
        }
    }

    /** The stations within 100 km of the query's position, nearest first. */
    private JSONObject nearStations(JSONObject group, Map<String, String> query) {
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        List<JSONObject> near = new ArrayList<>();
        JSONArray stations = group.optJSONArray("stations");
        for (int i = 0; stations != null && i < stations.length(); i++) {
            JSONObject station = stations.optJSONObject(i);
            if (station.has("lat") && distanceKm(lat, lon, station.optDouble("lat"), station.optDouble("lon")) <= 100) {
                near.add(station);
            }
        }
        near.sort(Comparator.comparingDouble(station ->
                distanceKm(lat, lon, station.optDouble("lat"), station.optDouble("lon"))));
        try {
            return new JSONObject().put("stations", new JSONArray(near));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /**
     * The week moved from the station's "utc_offset" (hours) to the user's, taken as the longitude
     * over 15 degrees; a show that moves past midnight moves to the next or previous day.
     */
    private JSONObject localSchedule(JSONObject schedule, Map<String, String> query) {
        int shift = (int) Math.round(Double.parseDouble(query.get("lon")) / 15) * 60 - schedule.optInt("utc_offset") * 60;
        List<List<JSONObject>> week = new ArrayList<>();
        for (int day = 0; day < 7; day++) {
            week.add(new ArrayList<>());
        }
        JSONArray days = schedule.optJSONArray("days");
        try {
            for (int day = 0; days != null && day < days.length() && day < 7; day++) {
                JSONArray shows = days.getJSONArray(day);
                for (int i = 0; i < shows.length(); i++) {
                    JSONObject show = shows.getJSONObject(i);
                    int start = minutes(show.getString("start_time")) + shift;
                    show.put("start_time", time(start)).put("end_time", time(minutes(show.getString("end_time")) + shift));
                    week.get(Math.floorMod(day + Math.floorDiv(start, 24 * 60), 7)).add(show);
                }
            }
            JSONArray local = new JSONArray();
            for (List<JSONObject> shows : week) {
                shows.sort(Comparator.comparing(show -> show.optString("start_time")));
                local.put(new JSONArray(shows));
            }
            return new JSONObject().put("page_name", schedule.optString("page_name")).put("days", local);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static String time(int minutes) {
        int inDay = Math.floorMod(minutes, 24 * 60);
        return String.format(Locale.ROOT, "%02d:%02d", inDay / 60, inDay % 60);
    }

    private Response file(String path) throws IOException {
        File file = new File(folder, path);
        if (path.contains("..") || !file.isFile()) {
            return new Response(404, "");
        }
        byte[] data = Files.readAllBytes(file.toPath());
        if (!path.matches(".*\\.(json|html|xml|txt)")) {
            return new Response(200, data);
        }
        return new Response(200, new String(data, StandardCharsets.UTF_8).replace("${base}", getBase()));
    }

    /**
     * A podcast's search: "podcast" names its first page (a folder path without ".json"); the
     * answer is that page with the episodes of all its pages whose title or description holds "q".
     */
    private Response searchEpisodes(Request request) {
        Map<String, String> params = fields(request.query);
        String query = params.getOrDefault("q", "").toLowerCase();
        try {
            JSONObject first = null;
            JSONArray found = new JSONArray();
            for (String path = "/" + params.get("podcast") + ".json"; path != null; ) {
                Response file = file(path);
                if (file.status != 200) {
                    return file;
                }
                JSONObject page = new JSONObject(new String(file.body, StandardCharsets.UTF_8));
                first = first == null ? page : first;
                JSONArray episodes = page.optJSONArray("episodes");
                for (int i = 0; episodes != null && i < episodes.length(); i++) {
                    JSONObject episode = episodes.getJSONObject(i);
                    if ((episode.optString("episode_title") + "\n" + episode.optString("episode_description")).toLowerCase().contains(query)) {
                        found.put(episode);
                    }
                }
                String next = page.optString("next_list_url", "");
                path = next.startsWith(getBase()) ? next.substring(getBase().length()) : null;
            }
            first.put("episodes", found).remove("next_list_url");
            return new Response(200, first.toString());
        } catch (IOException | JSONException e) {
            return new Response(400, String.valueOf(e));
        }
    }
}
