/*
 * Carries out the certificates command, whose options are independent and run in a fixed order. It
 * imports trusted PEM certificates under aliases, installs a PEM key and chain as the server
 * identity, generates a new identity, generates a new SSO key pair named after the current
 * solution user, and prints that solution user. The static helpers are shared with other commands:
 * decode collects keys and certificates from PEM, importCertificate updates the trust store, and
 * saveIdentity replaces a keystore's content. Errors other than CommandException are wrapped in
 * one.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.crypto.SSLCertManager;
import ch.dunes.util.VSOPathConstants;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.postinstaller.cli.converter.LocalCertificates;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CertificatesDelegate;
import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.util.KeystoreHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Parameters(commandNames = CertificatesCommand.NAME, commandDescription = "Imports certificates and manages the server's SSL identity and SSO keys")
public class CertificatesCommand implements BaseCommand {
    private static Logger log = LoggerFactory.getLogger(CertificatesCommand.class);
    public static final String NAME = "certificates";

    @ParametersDelegate
    public CertificatesDelegate params = new CertificatesDelegate();

    public String getName() {
        return NAME;
    }

    @Override
    public void execute() {
        try {
            if (params.localCertificates != null) {
                // Each entry pairs an alias with a file path. The first unreadable file stops the
                // loop, and the imports made before it stay in place.
                for (LocalCertificates certificate : params.localCertificates) {
                    importCertificate(certificate.getAlias(), new File(certificate.getFilePath()));
                }
            }
            if (params.identity != null) {
                List<PrivateKey> keys = new ArrayList<PrivateKey>();
                List<Certificate> chain = new ArrayList<Certificate>();
                // The key text and the certificate text are decoded separately, each into a
                // throwaway list for the other kind. A file given as the key that also holds a
                // certificate therefore contributes only its key.
                decode(new StringReader(params.identity.getPrivateKey()), null, keys, new ArrayList<Certificate>());
                decode(new StringReader(params.identity.getCertificate()), null, new ArrayList<PrivateKey>(), chain);
                if (keys.isEmpty() || chain.isEmpty()) {
                    throw new CommandException("The identity needs a PEM private key and a PEM certificate");
                }
                // When the key text holds several keys, the last one is used. The chain keeps the
                // order of the file, leaf first as given.
                saveIdentity(VSOPathConstants.getKeystoreFile(), keys.get(keys.size() - 1), chain.toArray(new Certificate[0]));
                log.info("The server's SSL identity imported");
            }
            if (params.newIdentity) {
                new SSLCertManager(new File(VSOPathConstants.getKeystoreFile())).generateNewCertificate();
                log.info("New SSL identity of the server generated");
            }
            if (params.sso) {
                String name = getSolutionUser();
                // The new SSO certificate's CN is the current solution user, so the name survives
                // regeneration. This step needs an existing SSO keystore and fails before creating
                // one.
                new SSLCertManager(getSsoKeystoreFile()).generateNewCertificate(new X500Name("CN=" + name));
                log.info("New SSO key pair generated for " + name);
            }
            if (params.solutionUser) {
                // The SLN:: prefix marks the output line that holds the name.
                System.out.println("SLN::" + getSolutionUser());
            }
        } catch (CommandException e) {
            throw e;
        } catch (Exception e) {
            throw new CommandException(e);
        }
    }

    /** Adds the private keys and the certificates of the PEM text to the lists, in their order. */
    static void decode(Reader pem, String password, final List<PrivateKey> keys, final List<Certificate> chain) throws IOException {
        // The callbacks fill the caller's lists in the order the PEM objects appear; a key pair
        // contributes only its private key.
        KeyUtils.decode(pem, new KeyUtils.DecodingHandler() {
            public void on(X509Certificate certificate) {
                chain.add(certificate);
            }

            public void on(KeyPair keyPair) {
                keys.add(keyPair.getPrivate());
            }
        }, password);
    }

    /** The SSO keystore, beside sso.properties. */
    public static File getSsoKeystoreFile() {
        return new File(VSOPathConstants.getConfFile("sso.keystore"));
    }

    /** The CN of the certificate in the SSO keystore. */
    private static String getSolutionUser() throws Exception {
        // Checked up front so that a missing file is reported by its path as a CommandException
        // rather than as an I/O error.
        if (!getSsoKeystoreFile().exists()) {
            throw new CommandException("No SSO keystore at " + getSsoKeystoreFile());
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(getSsoKeystoreFile())) {
            // Opened with the same SSLCertManager.PASSWORD that saveIdentity writes with.
            keyStore.load(in, SSLCertManager.PASSWORD);
        }
        X509Certificate certificate = (X509Certificate) keyStore.getCertificate(SSLCertManager.ALIAS);
        X500Name subject = X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded());
        // Takes the value of the first CN of the subject, so CN=host,O=x gives host. A subject
        // without a CN makes the index fail.
        return IETFUtils.valueToString(subject.getRDNs(BCStyle.CN)[0].getFirst().getValue());
    }

    /** Puts a PEM certificate into the trust store under the alias. */
    public static void importCertificate(String alias, File pem) throws Exception {
        Certificate certificate;
        try (InputStream in = new FileInputStream(pem)) {
            // generateCertificate reads only the first certificate in the file.
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        KeyStore trustStore = KeystoreHelper.loadKeyStore();
        // setCertificateEntry replaces any existing entry under the same alias.
        trustStore.setCertificateEntry(alias, certificate);
        KeystoreHelper.saveKeyStore(trustStore);
        // Refreshed after saving, so later lookups in the cache see the new certificate.
        JSSECACertsCache.getInstance().refreshCache();
        log.info("Imported certificate " + alias + " from " + pem);
    }

    /** Makes the key and its chain the only entry of the keystore file. */
    public static void saveIdentity(String keystoreFile, PrivateKey key, Certificate[] chain) throws Exception {
        // The previous content of the file is replaced by the single identity entry, protected by
        // SSLCertManager.PASSWORD.
        GenericKeystoreCommand.saveKeystore(keystoreFile, SSLCertManager.PASSWORD, SSLCertManager.identityKeyStore(key, chain));
    }
}
