/*
 * Implements the probeurl command, which waits until a URL accepts a connection. execute turns the
 * URL into one HTTP or HTTPS connection and gives HTTPS connections the socket factory from
 * getSocketFactory. It then calls connect up to params.retries times, spacing attempts by
 * params.waitBeforeRetry, returns on the first success and throws a CommandException once every
 * attempt has failed.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.ProbeUrlDelegate;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tries to connect to given url, retrying until connected or the retries run out
 * 
 */
@Parameters(commandNames = { ProbeUrlCommand.NAME }, commandDescription = "Tries to open url")
public class ProbeUrlCommand implements BaseCommand {

	public static final String NAME = "probeurl";
	private static Logger log = LoggerFactory.getLogger(ProbeUrlCommand.class);

	@ParametersDelegate
	public ProbeUrlDelegate params = new ProbeUrlDelegate();

	public String getName() {
		return NAME;
	}

	@Override
	public void execute() {
		URL toProbe = null;
		URLConnection c = null;
		try {

			URI uri = URI.create(params.url);

			// default to http when no scheme is given
			if (uri.getScheme() == null) {
				uri = URI.create("http:" + params.url);
			}

			// Any scheme other than http or https gives a connection that is not an
			// HttpURLConnection, and the cast below then throws an exception that the CLI reports
			// as exit code 1.
			toProbe = uri.toURL();
			// is instance of HttpsURLConnection too
			c = (HttpURLConnection) toProbe.openConnection();
		} catch (MalformedURLException e1) {
			throw new CommandException(e1);
		} catch (IOException e) {
			throw new CommandException(e);
		}

		if (null != toProbe.getProtocol() && toProbe.getProtocol().equals("https")) {
			((HttpsURLConnection) c).setSSLSocketFactory(getSocketFactory());
		}

		// The same value limits each connect attempt and any read.
		c.setConnectTimeout(params.timeout);
		c.setReadTimeout(params.timeout);
		log.info("Will probe url: {} service name: {} for {} ms", new Object[] { params.url, params.serviceName, params.timeout });
		// With retries at 0 the loop is skipped and the command fails at once.
		for (int attempt = 0; attempt < params.retries.intValue(); attempt++) {
			long startConnect = -1;
			try {
				startConnect = System.currentTimeMillis();
				c.connect();
				log.info("Connection to {} probed successfully.", params.url);
				return;
			} catch (IOException e) {
				log.debug("Connection attempt {} failed: {}", attempt, e.getMessage());
				// waste some time before trying again
				long sleepTime = params.waitBeforeRetry - (System.currentTimeMillis() - startConnect);
				// The wait counts from the start of the failed attempt. With waitBeforeRetry at
				// 2000 and a failure after 500 ms it sleeps 1500 ms, and an attempt that took 2000
				// ms or more is retried at once.
				if (sleepTime > 0) {
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						throw new CommandException("Thread interrupted");
					}
				}
			}
		}
		// timeout reached
		throw new CommandException("Timed out probing url: " + params.url + " service name: " + params.serviceName);

	}

	private final static SSLSocketFactory getSocketFactory() {
		SSLSocketFactory sslSocketFactory = null;
		try {

			// Both check methods have empty bodies, so no certificate chain is rejected.
			X509TrustManager x509 = new X509TrustManager() {

				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			};

			SSLContext context = SSLContext.getInstance("TLS");
			TrustManager[] tm = new TrustManager[] { x509 };
			context.init(new KeyManager[0], tm, new SecureRandom());
			sslSocketFactory = context.getSocketFactory();
		} catch (KeyManagementException e) {
			log.error("No SSL algorithm support: " + e.getMessage(), e.toString());
		} catch (NoSuchAlgorithmException e) {
			log.error("Exception when setting up the Native key management.", e.toString());
		}
		// If the context cannot be set up, the error is logged and null is returned.
		return sslSocketFactory;
	}

}
