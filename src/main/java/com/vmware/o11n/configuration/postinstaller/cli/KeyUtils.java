/*
 * Reads and writes PEM data holding X.509 certificates and private keys, using the Bouncy Castle
 * provider registered when the class loads. decode walks a PEM stream and passes each certificate
 * or key pair to a callback; the handler's interfaces decide which objects it receives. The
 * one-argument overload collects a certificate and a private key into an array. encode writes a
 * key and a certificate as PEM, and filter keeps only the BEGIN-to-END blocks of a text.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.EncryptionException;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;

public final class KeyUtils {

    private static final String SEPARATOR_BEGIN = "-----BEGIN ";
    private static final String SEPARATOR_END = "-----END ";

    /**
     * Created on first use by getJcaPEMKeyConverter and reused afterwards.
     */
    private static JcaPEMKeyConverter jcaPEMKeyConverter;
    private static final Provider PROVIDER;

    static {
        PROVIDER = new BouncyCastleProvider();
        // Registers the provider process-wide at class load, before any method here can run.
        Security.addProvider(PROVIDER);
    }

    private KeyUtils() {
        // util class
    }

    /**
     * The private key is written before the certificate. The writer is closed in finally, which
     * also closes out.
     */
    public static void encode(Certificate certificate, PrivateKey privateKey, Writer out) throws IOException {
        PEMWriter writer = new PEMWriter(out);
        try {
            writer.writeObject(privateKey);
            writer.writeObject(certificate);
        } finally {
            writer.close();
        }
    }

    /**
     * Returns a two-element array: index 0 holds the certificate and index 1 the private key from
     * a key pair. Either stays null when absent, and a later entry of the same kind overwrites an
     * earlier one. The password is null, so an encrypted key makes this throw
     * IllegalArgumentException.
     */
    public static Object[] decode(Reader in) throws IOException {
        final Object[] keys = new Object[2];
        decode(in, new DecodingHandler() {
            public void on(X509Certificate certificate) {
                keys[0] = certificate;
            }

            public void on(KeyPair keyPair) {
                keys[1] = keyPair.getPrivate();
            }
        }, null);
        return keys;
    }

    /**
     * Dispatch depends on both the object type and the handler type. Key pairs go only to a
     * KeyHandler, certificates only to a CertificateHandler, and every other object is skipped.
     * Certificate and decryption errors are rethrown as IllegalArgumentException, while plain I/O
     * errors pass through.
     */
    public static void decode(Reader reader, DataHandler handler, String password) throws IOException {
        PEMDecryptorProvider pemDecryptorProvider = null;

        PEMParser pemParser = new PEMParser(reader);
        try {
            Object object;
            while ((object = pemParser.readObject()) != null) {
                if (object instanceof PEMEncryptedKeyPair && handler instanceof KeyHandler) {
                    // The decryptor is built once, on the first encrypted key, and reused for
                    // later ones. A null or empty password fails only when such a key is actually
                    // found.
                    if (pemDecryptorProvider == null) {
                        if (password == null || password.length() == 0) {
                            throw new IllegalArgumentException("Found encrypted key, but no password provided.");
                        }
                        pemDecryptorProvider = new JcePEMDecryptorProviderBuilder().build(password.toCharArray());
                    }
                    PEMEncryptedKeyPair pemEncryptedKeyPair = (PEMEncryptedKeyPair) object;
                    // Decryption yields a PEMKeyPair, which is then converted exactly like an
                    // unencrypted pair in the next branch.
                    object = pemEncryptedKeyPair.decryptKeyPair(pemDecryptorProvider);
                    ((KeyHandler) handler).on(getJcaPEMKeyConverter().getKeyPair((PEMKeyPair) object));
                } else if (object instanceof PEMKeyPair && handler instanceof KeyHandler) {
                    ((KeyHandler) handler).on(getJcaPEMKeyConverter().getKeyPair((PEMKeyPair) object));
                } else if (object instanceof X509CertificateHolder && handler instanceof CertificateHandler) {
                    X509CertificateHolder certificateHolder = (X509CertificateHolder) object;
                    JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
                    // Ties certificate conversion to the provider registered in the static block.
                    converter.setProvider(PROVIDER);
                    ((CertificateHandler) handler).on(converter.getCertificate(certificateHolder));
                }
            }
        } catch (CertificateException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (EncryptionException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static JcaPEMKeyConverter getJcaPEMKeyConverter() {
        if (jcaPEMKeyConverter == null) {
            jcaPEMKeyConverter = new JcaPEMKeyConverter().setProvider(PROVIDER);
        }
        return jcaPEMKeyConverter;
    }

    /**
     * Copies only the lines from a BEGIN line through its END line, both included. For example,
     * the input lines "note", "-----BEGIN CERTIFICATE-----", "MIIB", "-----END CERTIFICATE-----",
     * "trailer" yield just the middle three. Lines are rejoined with the platform line separator,
     * and the buffer is decoded with the default charset.
     */
    public static String filter(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        PrintStream out = null;
        PrintStream filtered = new PrintStream(buffer);

        for (String line; (line = in.readLine()) != null;) {
            // END is tested before BEGIN. A BEGIN with no matching END keeps copying to the end of
            // the input.
            if (line.startsWith(SEPARATOR_END)) {
                filtered.println(line);
                out = null;
            } else if (line.startsWith(SEPARATOR_BEGIN)) {
                filtered.println(line);
                out = filtered;
            } else if (out != null) {
                out.println(line);
            }

        }
        filtered.flush();
        return buffer.toString();
    }

    /**
     * Marker type that lets decode accept any handler; the subinterfaces say which objects a
     * handler receives.
     */
    public static interface DataHandler {
    };

    public static interface CertificateHandler extends DataHandler {
        public void on(X509Certificate certificate);
    }

    public static interface KeyHandler extends DataHandler {
        public void on(KeyPair keyPair);
    }

    /**
     * A handler of this type receives both certificates and key pairs.
     */
    public static interface DecodingHandler extends CertificateHandler, KeyHandler {
    };
}
