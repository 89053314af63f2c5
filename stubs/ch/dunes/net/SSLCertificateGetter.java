/*
 * Connects by TLS to the URL's host, on the scheme's default port when the URL names none, with
 * ten-second timeouts, and returns the peer's chain.
 */
package ch.dunes.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Replacement for the server's certificate fetcher: a TLS handshake with the URL's host that
 * trusts any certificate, to read the chain the peer presents.
 */
public class SSLCertificateGetter {
	private final URL url;

	public SSLCertificateGetter(String url) throws IOException {
		this.url = new URL(url);
	}

	public Certificate[] getPeerCertificates() throws IOException, NoSuchAlgorithmException, KeyManagementException {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
		try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket()) {
			socket.connect(new InetSocketAddress(url.getHost(), port), 10000);
			socket.setSoTimeout(10000);
			socket.startHandshake();
			return socket.getSession().getPeerCertificates();
		}
	}
}
