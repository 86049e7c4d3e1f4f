package com.velvatra.mcommerce;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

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
}
