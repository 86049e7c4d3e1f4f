// Starts the replacements of the servers that the app talks to, on this machine (127.0.0.1):
// the store's shopper server (port 18080), the coupons/account server (18081) and the wallet
// server (18082), the ports that the app's server address settings name.
// Run: mvn -q compile exec:java   (ports can be given as arguments: STORE COUPONS WALLET)
package stubserver;

import java.io.IOException;

public final class StubServers {

    public static final int STORE_PORT = 18080;

    private final StoreServer store;

    private StubServers(StoreServer store) {
        this.store = store;
    }

    public static StubServers start(int storePort) throws IOException {
        return new StubServers(StoreServer.start(storePort));
    }

    public StoreServer store() {
        return store;
    }

    public void stop() {
        store.stop();
    }

    public static void main(String[] args) throws Exception {
        int storePort = args.length > 0 ? Integer.parseInt(args[0]) : STORE_PORT;
        StubServers servers = start(storePort);
        System.out.println("store server on http://127.0.0.1:" + servers.store().port());
        Thread.currentThread().join();
    }
}
