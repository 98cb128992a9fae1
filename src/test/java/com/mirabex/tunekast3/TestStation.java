package com.mirabex.tunekast3;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirabex.stubs.StationServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A station folder a test writes, served by the stand-in server; the app's config points at it.
 */
public class TestStation {

    /** The services' hosts that the code names; src/test/resources/hosts maps them to 127.0.0.1. */
    private static final String[] HOSTS = {"www.radioshow.example", "www.radio-host.example"};

    public final File folder;
    public final StationServer server;

    public TestStation() throws IOException {
        // A new temporary folder per station keeps one test's files out of another's.
        folder = Files.createTempDirectory("station").toFile();
        server = new StationServer(folder);
        System.setProperty("tunekast.stationUrl", server.getBase() + "/profile.json");
        for (String host : HOSTS) {
            System.setProperty("tunekast.hostBase." + host, server.getBase().replace("127.0.0.1", host));
        }
    }

    public TestStation write(String name, String text) throws IOException {
        File file = new File(folder, name);
        // Creates subfolders such as audio/ for nested names. A folder that already exists is left
        // as it is.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public void stop() {
        server.stop();
        // Cleared after the server stops, so a later test never points at a closed port.
        System.clearProperty("tunekast.stationUrl");
        for (String host : HOSTS) {
            System.clearProperty("tunekast.hostBase." + host);
        }
    }

    /** Posts a form to the stand-in, as a web page or another client would; answers the body. */
    public String post(String path, String form) throws IOException {
        Request request = new Request.Builder().url(server.getBase() + path)
                .post(RequestBody.create(form, MediaType.get("application/x-www-form-urlencoded"))).build();
        // try-with-resources closes the response once its body has been read into a string.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Runs the UI thread's work until condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Pending main-looper work runs before every check, so callbacks that change the
            // condition get their turn.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short real-time pause lets background threads, such as network calls, make
                // progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws an AssertionError, so a condition that never holds fails the test instead of
        // passing silently.
        fail("Timed out");
    }
}
