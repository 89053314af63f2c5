package ch.dunes.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Replacement for the server's certificate manager: makes a new RSA key pair and self-signed
 * certificate and writes them, under the alias ALIAS, as the only entry of a PKCS12 keystore file
 * protected by PASSWORD.
 */
public class SSLCertManager {
	public static final String ALIAS = "dunes";
	public static final char[] PASSWORD = "dunesdunes".toCharArray();

	private final File keystoreFile;

	public SSLCertManager(File keystoreFile) {
		this.keystoreFile = keystoreFile;
	}

	/** A certificate for this host: CN is its name. */
	public void generateNewCertificate() throws Exception {
		generateNewCertificate(new X500Name("CN=" + InetAddress.getLocalHost().getCanonicalHostName()));
	}

	public void generateNewCertificate(X500Name name) throws Exception {
		KeyStore.PrivateKeyEntry entry = createSelfSigned(name);
		try (OutputStream out = new FileOutputStream(keystoreFile)) {
			identityKeyStore(entry.getPrivateKey(), entry.getCertificateChain()).store(out, PASSWORD);
		}
	}

	/** A PKCS12 keystore whose only entry, under ALIAS and PASSWORD, is the key and its chain. */
	public static KeyStore identityKeyStore(PrivateKey key, Certificate[] chain) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		keyStore.setKeyEntry(ALIAS, key, PASSWORD, chain);
		return keyStore;
	}

	/** A new 2048-bit RSA key and its certificate, signed by itself, valid ten years from yesterday. */
	public static KeyStore.PrivateKeyEntry createSelfSigned(X500Name name) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
				new Date(now - 86400000L), new Date(now + 3650L * 86400000L), name, pair.getPublic());
		Certificate certificate = new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		return new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] { certificate });
	}
}
