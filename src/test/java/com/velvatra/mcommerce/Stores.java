package com.velvatra.mcommerce;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.velvatra.mcommerce.util.TripStatusExecutor;

import stubserver.StoreServer;

/** Starts the store server replacement on a free port with some of stubs/data/store.json's text replaced. */
public final class Stores {

    private Stores() {
    }

    /** @param changes pairs of texts: each first one in store.json becomes the second */
    public static StoreServer start(String... changes) throws IOException {
        String json = Files.readString(Path.of("stubs/data/store.json"));
        for (int i = 0; i < changes.length; i += 2) {
            json = json.replace(changes[i], changes[i + 1]);
        }
        Path dir = Files.createTempDirectory("store");
        Files.writeString(dir.resolve("store.json"), json);
        System.setProperty("stubserver.data", dir.toString());
        try {
            return StoreServer.start(0);
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    /**
     * Ends the trip status polls that a checkout left. Each poll sleeps 3 s on its own thread, then
     * sends to the executor's handlers of that moment; a new executor has none, so the polls end
     * here instead of answering the next test's checkout. Called after the library's shutdown.
     */
    public static void endTripStatusPolls() throws InterruptedException {
        TripStatusExecutor.getInstance();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (Arrays.toString(thread.getStackTrace()).contains(TripStatusExecutor.class.getName())) {
                thread.join();
            }
        }
    }
}
