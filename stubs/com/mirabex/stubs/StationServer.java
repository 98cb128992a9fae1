package com.mirabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        server.start();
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

    /** Answers requests to path with handler instead of a file. */
    public void setHandler(String path, Function<Request, Response> handler) {
        handlers.put(path, handler);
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
}
