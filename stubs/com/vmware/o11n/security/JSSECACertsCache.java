/*
 * Keeps one shared key store per process; getKeyStore loads it on first use and wraps any load
 * failure in a KeyStoreException.
 */
package com.vmware.o11n.security;

import com.vmware.o11n.security.util.KeystoreHelper;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Replacement for the server's trust store cache: holds the trust store that KeystoreHelper
 * loads, and loads it again when asked.
 */
public class JSSECACertsCache {
	private static final JSSECACertsCache INSTANCE = new JSSECACertsCache();
	private KeyStore keyStore;

	public static JSSECACertsCache getInstance() {
		return INSTANCE;
	}

	public synchronized void loadKeyStore() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		keyStore = KeystoreHelper.loadKeyStore();
	}

	public void refreshCache() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		loadKeyStore();
	}

	public synchronized KeyStore getKeyStore() throws KeyStoreException {
		if (keyStore == null) {
			try {
				loadKeyStore();
			} catch (NoSuchAlgorithmException | CertificateException | IOException e) {
				throw new KeyStoreException(e);
			}
		}
		return keyStore;
	}
}
