/*
 * Builds a new Apache DefaultHttpClient on every call. The client has an "https" scheme backed by
 * TLSSocketFactoryApache, which trusts the key store from Utility.getSSLKeyStore(), and a plain
 * "http" scheme. It speaks HTTP/1.1 with UTF-8 content and uses one timeout for both connecting
 * and reading. Connections go through a ThreadSafeClientConnManager, so one returned client can
 * serve several threads. A key store or TLS setup failure is logged and rethrown unchecked, so a
 * caller gets either a ready client or an IllegalStateException.
 */
package com.velvatra.mobile.webcallers;

import com.dravitro.util.Utility;
import com.dravitro.webservices.BaseWebService;
import com.velvatra.mobile.util.LibraryLog;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * A factory for creating HttpClient objects.
 */
public class HttpClientFactory {

    /**
     * Log tag passed to LibraryLog when client setup fails.
     */
    private static final String TAG = HttpClientFactory.class.getSimpleName();

    /**
     * Instantiates a new http client factory.
     */
    private HttpClientFactory() {
    }

    /**
     * Creates a new http client.
     *
     * @param timeOutMillis the time out millis
     * @return default http client
     */
    public static DefaultHttpClient getNewHttpClient(int timeOutMillis) {
        // Assigned only inside the try; every catch branch throws, so it is always set by the time
        // the return is reached.
        DefaultHttpClient client;
        try {
            final BasicHttpParams connectionParams = new BasicHttpParams();
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // The same factory instance carries the hostname verifier set next and is registered
            // for the "https" scheme below.
            TLSSocketFactoryApache sslSocketFactory = new TLSSocketFactoryApache(
                    Utility.getSSLKeyStore());
            // The session-based check accepts a host only if it equals
            // BaseWebService.SERVER_HOSTNAME and also passes the browser-compatible rule. The
            // certificate, socket and name-list overloads only delegate to that default rule,
            // without the host-name match.
            sslSocketFactory.setHostnameVerifier(new X509HostnameVerifier() {
                private final X509HostnameVerifier defaultVerifier =
                        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

                @Override
                public boolean verify(String host, SSLSession session) {
                    // The && short-circuits, so a host that differs from SERVER_HOSTNAME returns
                    // false before the session's certificate is examined.
                    return (BaseWebService.SERVER_HOSTNAME.equals(host))
                            && defaultVerifier.verify(host, session);
                }

                @Override
                public void verify(final String host, final X509Certificate cert)
                        throws SSLException {
                    defaultVerifier.verify(host, cert);
                }

                @Override
                public void verify(final String host, final SSLSocket ssl)
                        throws IOException {
                    defaultVerifier.verify(host, ssl);
                }

                @Override
                public void verify(final String host, final String[] cns, final String[] subjectAlts)
                        throws SSLException {
                    defaultVerifier.verify(host, cns, subjectAlts);
                }
            });


            HttpProtocolParams.setVersion(connectionParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(connectionParams, "UTF-8");

            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            // One value bounds both connection setup and each socket read, in milliseconds; under
            // HttpClient rules, 0 means wait without limit.
            HttpConnectionParams.setConnectionTimeout(connectionParams, timeOutMillis);
            HttpConnectionParams.setSoTimeout(connectionParams, timeOutMillis);

            // The manager takes these params and the scheme registry as they are now, so both must
            // be fully configured before this line.
            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(connectionParams,
                                                                                  schemeRegistry);

            client = new DefaultHttpClient(manager, connectionParams);
        } catch (KeyStoreException e) {
            // All four checked setup exceptions are handled the same way, logged and wrapped in
            // IllegalStateException, so the method declares no checked exceptions.
            LibraryLog.ex(TAG, e);
            throw new IllegalStateException(e);
        } catch (NoSuchAlgorithmException e) {
            LibraryLog.ex(TAG, e);
            throw new IllegalStateException(e);
        } catch (KeyManagementException e) {
            LibraryLog.ex(TAG, e);
            throw new IllegalStateException(e);
        } catch (UnrecoverableKeyException e) {
            LibraryLog.ex(TAG, e);
            throw new IllegalStateException(e);
        }
        return client;
    }
}
