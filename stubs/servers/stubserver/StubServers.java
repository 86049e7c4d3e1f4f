// Starts the replacements of the servers that the app talks to, on this machine (127.0.0.1):
// the store's shopper server (port 18080), the coupons/account server (18081) and the wallet
// server (18082), the ports that the app's server address settings name.
// Run: mvn -q compile exec:java   (ports can be given as arguments: STORE COUPONS WALLET)
package stubserver;

import java.io.IOException;

public final class StubServers {

    public static final int STORE_PORT = 18080;
    public static final int COUPONS_PORT = 18081;
    public static final int WALLET_PORT = 18082;

    private final StoreServer store;
    private final CouponsServer coupons;
    private final WalletServer wallet;

    private StubServers(StoreServer store, CouponsServer coupons, WalletServer wallet) {
        this.store = store;
        this.coupons = coupons;
        this.wallet = wallet;
    }

    public static StubServers start(int storePort, int couponsPort, int walletPort) throws IOException {
        StubServers servers = new StubServers(StoreServer.start(storePort), CouponsServer.start(couponsPort), WalletServer.start(walletPort));
        // The store's lane charges the payment token at the wallet's payment server.
        servers.store.chargeThrough(servers.wallet::charge);
        return servers;
    }

    public StoreServer store() {
        return store;
    }

    public CouponsServer coupons() {
        return coupons;
    }

    public WalletServer wallet() {
        return wallet;
    }

    public void stop() {
        store.stop();
        coupons.stop();
        wallet.stop();
    }

    public static void main(String[] args) throws Exception {
        StubServers servers = start(args.length > 0 ? Integer.parseInt(args[0]) : STORE_PORT,
                args.length > 1 ? Integer.parseInt(args[1]) : COUPONS_PORT,
                args.length > 2 ? Integer.parseInt(args[2]) : WALLET_PORT);
        System.out.println("store server on http://127.0.0.1:" + servers.store().port());
        System.out.println("coupons server on http://127.0.0.1:" + servers.coupons().port());
        System.out.println("wallet server on http://127.0.0.1:" + servers.wallet().port());
        Thread.currentThread().join();
    }
}
