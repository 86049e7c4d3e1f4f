/*
 * An Apache SSLSocketFactory that builds its own TLSv1.2 SSLContext, trusting certificates from
 * Utility.getSSLKeyStore(), and creates sockets from that context instead of the parent's. Each
 * socket it creates passes through Utility.modifySocketProtocols before it is returned.
 * Connecting, the secure check and hostname-verifier access fall through to the parent unchanged.
 */
package com.velvatra.mobile.webcallers;

import com.dravitro.util.Logger;
import com.dravitro.util.Utility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpParams;

public class TLSSocketFactoryApache extends SSLSocketFactory {

    /**
     * Set once in the constructor from the TLSv1.2 context; both createSocket overloads draw from
     * it.
     */
    private javax.net.ssl.SSLSocketFactory internalSSLSocketFactory;

    public TLSSocketFactoryApache(KeyStore keyStore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
            UnrecoverableKeyException {
        // The parent is still initialized with the given key store, even though sockets come from
        // the context built below.
        super(keyStore);
        SSLContext context = SSLContext.getInstance("TLSv1.2");

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // Any failure while loading or initializing trust is logged and rethrown as
            // KeyStoreException, one of the constructor's declared exceptions.
            trustManagerFactory.init(Utility.getSSLKeyStore());
        } catch  (Exception ex ) {
            Logger.logInfo("TLSSocketFactoryApache", "<< TLSSocketFactoryApache >> " + ex);
            throw new KeyStoreException(ex);
        }

        // A null key manager array means no client certificate is offered, and a null SecureRandom
        // selects the default source.
        context.init(null, trustManagerFactory.getTrustManagers(), null);
        internalSSLSocketFactory = context.getSocketFactory();

    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket; the parent's connectSocket connects it later.
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket());
    }

    @Override
    public Socket connectSocket(final Socket socket, final String host, final int port, final InetAddress localAddress, final int localPort, HttpParams params) throws IOException {
        return super.connectSocket(socket, host, port, localAddress, localPort, params);
    }

    @Override
    public boolean isSecure(final Socket sock) throws IllegalArgumentException {
        return super.isSecure(sock);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        return enableTLSOnSocket(
                internalSSLSocketFactory.createSocket(socket, host, port, autoClose));
    }

    @Override
    public void setHostnameVerifier(X509HostnameVerifier hostnameVerifier) {

        super.setHostnameVerifier(hostnameVerifier);
    }

    @Override
    public X509HostnameVerifier getHostnameVerifier() {

        return super.getHostnameVerifier();
    }

    /**
     * Both socket-creation paths route through here, so protocol adjustments are applied in one
     * place.
     */
    private Socket enableTLSOnSocket(Socket socket) {
        return Utility.modifySocketProtocols(socket);
    }
}
