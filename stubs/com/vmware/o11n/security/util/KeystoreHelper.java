/*
 * Each loadKeyStore call builds a new in-memory PKCS12 store from the conf file; saveKeyStore
 * overwrites that file with the given store.
 */
package com.vmware.o11n.security.util;

import ch.dunes.util.VSOPathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Replacement for the server's trust store helper: the PKCS12 file app-server/conf/jssecacerts,
 * password PASSWORD, empty while the file is missing.
 */
public class KeystoreHelper {
	public static final char[] PASSWORD = "changeit".toCharArray();

	public static File getKeyStoreFile() {
		return new File(VSOPathConstants.getConfFile("jssecacerts"));
	}

	public static KeyStore loadKeyStore() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		if (getKeyStoreFile().exists()) {
			try (InputStream in = new FileInputStream(getKeyStoreFile())) {
				keyStore.load(in, PASSWORD);
			}
		} else {
			keyStore.load(null, null);
		}
		return keyStore;
	}

	public static void saveKeyStore(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		try (OutputStream out = new FileOutputStream(getKeyStoreFile())) {
			keyStore.store(out, PASSWORD);
		}
	}
}
