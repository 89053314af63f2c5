/*
 * Loads a private key and its certificate chain either from a JKS keystore or from PEM text. It
 * then requires exactly one key and at least one certificate. It checks that the key pairs with
 * the first certificate by a sign-and-verify round, and that the certificate's validity dates
 * cover the present. Only when every check passes and doImport is set are the key and the chain
 * written as the server identity keystore through CertificatesCommand.saveIdentity. Each failure
 * is reported as a CommandException with the reason.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.util.VSOPathConstants;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.postinstaller.cli.converter.KeystoreType;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CertificateValidatorDelegate;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Parameters(commandNames = CertificateValidatorCommand.NAME, commandDescription = "Validates a certificate store holding one private key and its certificate, and imports it as the server's SSL identity")
public class CertificateValidatorCommand implements BaseCommand {
    private static Logger log = LoggerFactory.getLogger(CertificateValidatorCommand.class);
    public static final String NAME = "certificateValidator";

    @ParametersDelegate
    public CertificateValidatorDelegate params = new CertificateValidatorDelegate();

    public String getName() {
        return NAME;
    }

    /**
     * Maps a missing password to null, which KeyStore.load accepts by skipping the integrity
     * check.
     */
    private static char[] chars(String password) {
        return password != null ? password.toCharArray() : null;
    }

    /** True when what the private key signs verifies with the certificate's public key. */
    public static boolean keyMatches(PrivateKey key, X509Certificate certificate) {
        try {
            // A fresh 32-byte random challenge is signed and verified, so the test proves the key
            // and the certificate form a pair rather than comparing encodings.
            byte[] challenge = new byte[32];
            new SecureRandom().nextBytes(challenge);
            // Builds the JCA name from the key algorithm: an RSA key gives SHA256withRSA and an EC
            // key SHA256withECDSA. An algorithm without such a signature makes getInstance throw,
            // and the method returns false.
            String algorithm = "SHA256with" + ("EC".equals(key.getAlgorithm()) ? "ECDSA" : key.getAlgorithm());
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(key);
            signature.update(challenge);
            byte[] signed = signature.sign();
            Signature check = Signature.getInstance(algorithm);
            check.initVerify(certificate);
            check.update(challenge);
            return check.verify(signed);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Override
    public void execute() {
        final List<PrivateKey> keys = new ArrayList<PrivateKey>();
        final List<Certificate> chain = new ArrayList<Certificate>();
        try {
            // JKS stores are walked entry by entry; every other keystore type is read as PEM text.
            if (params.keystoreType == KeystoreType.JKS) {
                KeyStore keyStore = KeyStore.getInstance("JKS");
                try (InputStream in = new FileInputStream(params.keystore)) {
                    keyStore.load(in, chars(params.keystorePassword));
                }
                for (String alias : Collections.list(keyStore.aliases())) {
                    if (keyStore.isKeyEntry(alias)) {
                        // The key password defaults to the store password, which suits a JKS
                        // written with one password for both.
                        String keyPassword = params.keyPassword != null ? params.keyPassword : params.keystorePassword;
                        keys.add((PrivateKey) keyStore.getKey(alias, chars(keyPassword)));
                        // The whole chain of every key entry is appended. With several key entries
                        // the chains run together, but the count check below rejects that case
                        // anyway.
                        Collections.addAll(chain, keyStore.getCertificateChain(alias));
                    }
                }
            } else {
                CertificatesCommand.decode(new FileReader(params.keystore), params.keyPassword, keys, chain);
            }
        } catch (Exception e) {
            throw new CommandException("Cannot read " + params.keystore + ": " + e.getMessage(), e);
        }
        // Certificate-only entries add nothing to either list, so a store holding only trusted
        // certificates fails here with 0 keys and 0 certificates.
        if (keys.size() != 1 || chain.isEmpty()) {
            throw new CommandException(params.keystore + " must hold one private key and its certificate; it holds "
                    + keys.size() + " keys and " + chain.size() + " certificates");
        }
        // The first certificate is treated as the leaf, and it is the one checked against the key.
        X509Certificate certificate = (X509Certificate) chain.get(0);
        if (!keyMatches(keys.get(0), certificate)) {
            throw new CommandException("The private key does not belong to the certificate " + certificate.getSubjectX500Principal());
        }
        try {
            // checkValidity compares the dates with the current time and throws both for an
            // expired certificate and for one not yet valid.
            certificate.checkValidity();
        } catch (CertificateException e) {
            throw new CommandException("Certificate is not valid: " + e.getMessage(), e);
        }
        log.info("Certificate store " + params.keystore + " is valid");

        // Reached only after all checks passed, so a failing store never touches the identity
        // keystore.
        if (params.doImport) {
            try {
                // The full chain is stored with the key, not only the leaf.
                CertificatesCommand.saveIdentity(VSOPathConstants.getKeystoreFile(), keys.get(0), chain.toArray(new Certificate[0]));
            } catch (Exception e) {
                throw new CommandException(e);
            }
            log.info("Certificate imported as the server's SSL identity");
        }
    }
}
