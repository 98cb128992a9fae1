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

/**
 * A station folder a test writes, served by the stand-in server; the app's config points at it.
 */
public class TestStation {

    public final File folder;
    public final StationServer server;

    public TestStation() throws IOException {
        folder = Files.createTempDirectory("station").toFile();
        server = new StationServer(folder);
        System.setProperty("tunekast.stationUrl", server.getBase() + "/profile.json");
    }

    public TestStation write(String name, String text) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public void stop() {
        server.stop();
        System.clearProperty("tunekast.stationUrl");
    }

    /** Runs the UI thread's work until condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out");
    }
}
