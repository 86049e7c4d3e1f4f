/*
 * Wraps an SSLSocketFactory so that each socket made by its createSocket methods is passed through
 * Utility.modifySocketProtocols before being returned. The wrapped factory comes either from the
 * no-argument constructor or from a factory the caller supplies. The no-argument constructor
 * builds a TLSv1.2 context that trusts the keystore from Utility.getSSLKeyStore. Cipher suite
 * queries go straight to the wrapped factory.
 */
package com.dravitro.webservices;

import com.dravitro.util.Logger;
import com.dravitro.util.Utility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TLSSocketFactory extends SSLSocketFactory {

	private SSLSocketFactory internalSSLSocketFactory;

	public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {

		SSLContext context = SSLContext.getInstance("TLSv1.2");

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
				.getDefaultAlgorithm());

		// If loading or applying the keystore fails, the exception is only logged and construction
		// carries on to context.init.
		try {
			tmf.init(Utility.getSSLKeyStore());
		} catch (Exception e) {
			Logger.logInfo("TLSSocketFactory", "<< TLSSocketFactory >>" + e);
		}

		// Null key managers mean no client certificate is offered, and the null SecureRandom lets
		// the provider pick its default source.
		context.init(null, tmf.getTrustManagers(), null);

		internalSSLSocketFactory = context.getSocketFactory();
	}

	/**
	 * Wraps a factory that the caller has already set up (the OkHttp services' TLSv1.2 context).
	 */
	public TLSSocketFactory(SSLSocketFactory delegate) {
		internalSSLSocketFactory = delegate;
	}

	public String[] getDefaultCipherSuites() {
		return internalSSLSocketFactory.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return internalSSLSocketFactory.getSupportedCipherSuites();
	}

	public Socket createSocket() throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket());
	}

	public Socket createSocket(Socket s, String host, int port, boolean autoClose)
			throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket(s, host, port, autoClose));
	}

	public Socket createSocket(String host, int port) throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
			throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, localHost,
				localPort));
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
			int localPort) throws IOException {
		return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port, localAddress,
				localPort));
	}

	/**
	 * Every createSocket method here goes through this one point, and the socket handed back is
	 * whatever modifySocketProtocols returns for the delegate's socket.
	 */
	private Socket enableTLSOnSocket(Socket socket) {
		return Utility.modifySocketProtocols(socket);
	}
}
