package com.mirabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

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
