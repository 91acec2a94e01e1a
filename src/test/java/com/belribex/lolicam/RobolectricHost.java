package com.belribex.lolicam;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.soloader.SoLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stand_in.backend.BackendServer;

/**
 * The host's part for every test: Robolectric starts the app's Application, the backend stand-in
 * serves the app's host names (started here, or found running).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricHost {
    @BeforeClass
    public static void startHost() throws Exception {
        // Under Robolectric no native library directory exists, which SoLoader.init would read.
        SoLoader.setInTestMode();
        BackendServer.start();
    }

    /** Runs what the app posted to the main looper, including what background work posted back. */
    protected static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for background work (network, executor) and then runs what it posted to the main looper. */
    protected static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idleMain();
        }
    }

    /** What the backend stand-in stored in one of its files (feedback.jsonl, orders.jsonl ...), a line each. */
    protected static List<JsonObject> backendStored(String name) throws Exception {
        List<JsonObject> out = new ArrayList<>();
        File f = new File(System.getProperty("backend.data"), name);
        for (String line : f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
            out.add(new JsonParser().parse(line).getAsJsonObject());
        }
        return out;
    }
}
