/*
 * Exercises the certificate commands end to end against fresh install directories. It covers
 * trust-store imports, identity installation from PEM, identity and SSO key generation, the
 * validator with JKS and PEM input, the master certificate stored in the database, the compilation
 * modes of the main entry point, and KeyUtils encoding. Helpers build certificates and JKS files
 * and read the stored keystores back, so each assertion compares the exact certificates that went
 * in with what the files or the database hold afterwards. An expected exit code of 3 goes with the
 * failure messages the commands raise.
 */
package com.vmware.o11n.configuration.postinstaller;

import static com.vmware.o11n.configuration.postinstaller.TestSupport.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.vmware.o11n.configuration.postinstaller.cli.KeyUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

/** Jobs of "Certificates and keystores". */
public class CertificateJobsTest {
    /**
     * The password that opens the identity keystore, the SSO keystore and the stored master
     * keystore in these tests.
     */
    private static final char[] IDENTITY_PASSWORD = "dunesdunes".toCharArray();

    private static X509Certificate identityCertificate(File install) throws Exception {
        // The identity certificate is the first element of the chain, the leaf.
        return (X509Certificate) chain(keyStore(conf(install, "keystore.p12"), IDENTITY_PASSWORD))[0];
    }

    private static KeyStore trustStore(File install) throws Exception {
        // The trust store is the conf jssecacerts file, opened with its own store password.
        return keyStore(conf(install, "jssecacerts"), "changeit".toCharArray());
    }

    @Test
    public void certificatesImportsTrustAndIdentityAndSsoKeys() throws Exception {
        File install = newInstall();
        KeyStore.PrivateKeyEntry a = newIdentity("alpha");
        KeyStore.PrivateKeyEntry b = newIdentity("beta");
        File aPem = pem(new File(install, "a.pem"), a.getCertificate());
        File bPem = pem(new File(install, "b.pem"), b.getCertificate());
        // Certificates are passed as alias::path, and each must then appear in the trust store
        // under its alias.
        assertEquals(0, cli(install, "certificates", "--importLocalCertificates", "a::" + aPem, "b::" + bPem).exit);
        assertEquals(a.getCertificate(), trustStore(install).getCertificate("a"));
        assertEquals(b.getCertificate(), trustStore(install).getCertificate("b"));
        // A path to a missing file must fail the command with a read error.
        Result r = cli(install, "certificates", "--importLocalCertificates", "c::" + new File(install, "none.pem"));
        assertNotEquals(0, r.exit);
        assertTrue(r.out.contains("Can not read"));

        File key = pem(new File(install, "a.key"), a.getPrivateKey());
        // The identity option takes key::certificate, and the resulting keystore's first alias
        // must hold exactly that key and certificate.
        assertEquals(0, cli(install, "certificates", "--identity", key + "::" + aPem).exit);
        KeyStore identity = keyStore(conf(install, "keystore.p12"), IDENTITY_PASSWORD);
        String alias = identity.aliases().nextElement();
        assertEquals(a.getCertificate(), identity.getCertificate(alias));
        assertEquals(a.getPrivateKey(), identity.getKey(alias, IDENTITY_PASSWORD));
        KeyStore.PrivateKeyEntry ca = newIdentity("ca");
        KeyPair leafPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The leaf is signed by the ca identity and is valid from a minute ago for one day, so the
        // chain file lists the leaf and then the ca.
        X509Certificate leaf = certificate(leafPair, ca, System.currentTimeMillis() - 60000, System.currentTimeMillis() + 86400000L);
        File chainPem = pem(new File(install, "chain.pem"), leaf, ca.getCertificate());
        // The key is given once on its own and once in a file that also holds the leaf. In both
        // cases the chain must come solely from the chain file.
        for (File leafKey : new File[] { pem(new File(install, "leaf.key"), leafPair.getPrivate()), pem(new File(install, "combined.pem"), leafPair.getPrivate(), leaf) }) {
            assertEquals(0, cli(install, "certificates", "--identity", leafKey + "::" + chainPem).exit);
            assertArrayEquals(new Certificate[] { leaf, ca.getCertificate() }, chain(keyStore(conf(install, "keystore.p12"), IDENTITY_PASSWORD)));
        }

        // A generated identity must differ from the imported one and have equal subject and
        // issuer.
        assertEquals(0, cli(install, "certificates", "--newIdentity").exit);
        X509Certificate generated = identityCertificate(install);
        assertNotEquals(a.getCertificate(), generated);
        assertEquals(generated.getSubjectX500Principal(), generated.getIssuerX500Principal());

        // Both SSO options need an existing SSO keystore and must fail with exit 3 without
        // creating one.
        for (String flag : new String[] { "--solutionUser", "--sso" }) {
            r = cli(install, "certificates", flag);
            assertEquals(3, r.exit);
            assertTrue(r.out.contains("No SSO keystore"));
        }
        assertFalse(conf(install, "sso.keystore").exists());
        // The identity keystore is copied to serve as the SSO keystore, so the solution user
        // becomes the generated identity's CN.
        Files.copy(conf(install, "keystore.p12").toPath(), conf(install, "sso.keystore").toPath());
        String name = cli(install, "certificates", "--solutionUser").out.trim();
        // getName yields a name starting with CN=, and substring(3) drops that prefix, so CN=host
        // becomes host.
        assertEquals("SLN::" + generated.getSubjectX500Principal().getName().substring(3), name);
        // Regenerating the SSO key pair must keep the solution user name while replacing the
        // certificate.
        assertEquals(0, cli(install, "certificates", "--sso").exit);
        assertEquals(name, cli(install, "certificates", "--solutionUser").out.trim());
        assertNotEquals(generated, chain(keyStore(conf(install, "sso.keystore"), IDENTITY_PASSWORD))[0]);
    }

    /** A certificate of the pair, signed by the issuer, or self-signed when that is null. */
    private static X509Certificate certificate(KeyPair pair, KeyStore.PrivateKeyEntry issuer, long from, long to) throws Exception {
        // A self-signed certificate gets the subject CN=dated and an issued one CN=leaf. The
        // serial number is always 1.
        X500Name name = new X500Name(issuer == null ? "CN=dated" : "CN=leaf");
        // For an issued certificate the issuer name is copied from the issuer's subject, so the
        // chain links up.
        X500Name issuerName = issuer == null ? name : new X500Name(((X509Certificate) issuer.getCertificate()).getSubjectX500Principal().getName());
        PrivateKey signer = issuer == null ? pair.getPrivate() : issuer.getPrivateKey();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(issuerName, BigInteger.ONE, new Date(from),
                new Date(to), name, pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
    }

    /**
     * Writes a JKS holding either a single key entry k or a single certificate entry c. The store
     * and the key both use storepw.
     */
    private static File jks(File file, KeyPair pair, X509Certificate certificate) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        keyStore.load(null, null);
        if (pair != null) {
            keyStore.setKeyEntry("k", pair.getPrivate(), "storepw".toCharArray(), new X509Certificate[] { certificate });
        } else {
            keyStore.setCertificateEntry("c", certificate);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, "storepw".toCharArray());
        }
        return file;
    }

    @Test
    public void certificateValidatorChecksAndImports() throws Exception {
        File install = newInstall();
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        long now = System.currentTimeMillis();
        // Both certificates share one key pair. The valid one runs from a minute ago to a day
        // ahead, and the expired one from two days ago to one day ago.
        X509Certificate valid = certificate(pair, null, now - 60000, now + 86400000L);
        X509Certificate expired = certificate(pair, null, now - 2 * 86400000L, now - 86400000L);

        String good = jks(new File(install, "good.jks"), pair, valid).getPath();
        assertEquals(0, cli(install, "certificateValidator", "--keystore", good, "--keystoreType", "jks", "--keystorePassword", "storepw").exit);
        // Validation alone must not create the identity keystore; only --doImport writes it.
        assertFalse(conf(install, "keystore.p12").exists());
        assertEquals(0, cli(install, "certificateValidator", "--keystore", good, "--keystoreType", "jks", "--keystorePassword", "storepw",
                "--doImport").exit);
        assertEquals(valid, identityCertificate(install));

        // Each bad case pairs a store and a password with part of the expected message: expired
        // dates, a wrong store password, and a store with only a certificate entry.
        String[][] bad = { { jks(new File(install, "old.jks"), pair, expired).getPath(), "storepw", "NotAfter" },
                { good, "wrongpw", "password was incorrect" },
                { jks(new File(install, "nokey.jks"), null, valid).getPath(), "storepw", "must hold one private key" } };
        for (String[] b : bad) {
            Result r = cli(install, "certificateValidator", "--keystore", b[0], "--keystoreType", "jks", "--keystorePassword", b[1]);
            assertEquals(3, r.exit);
            assertTrue(r.out, r.out.contains(b[2]));
        }

        File pem = new File(install, "vco.pem");
        // The identity keystore is removed first, so its absence afterwards proves the failing run
        // wrote nothing.
        conf(install, "keystore.p12").delete();
        // The PEM pairs the valid certificate with an unrelated key, which must fail the key
        // check.
        KeyUtils.encode(valid, KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate(), new java.io.FileWriter(pem));
        Result r = cli(install, "certificateValidator", "--keystore", pem.getPath(), "--keystoreType", "vcoconfig", "--doImport");
        assertEquals(3, r.exit);
        assertTrue(r.out, r.out.contains("The private key does not belong to the certificate CN=dated"));
        assertFalse(conf(install, "keystore.p12").exists());
        // Rewriting the PEM with the matching key makes the vcoconfig type pass and import.
        KeyUtils.encode(valid, pair.getPrivate(), new java.io.FileWriter(pem));
        assertEquals(0, cli(install, "certificateValidator", "--keystore", pem.getPath(), "--keystoreType", "vcoconfig", "--doImport").exit);
        assertEquals(valid, identityCertificate(install));
    }

    @Test
    public void masterCertificateStoredOnce() throws Exception {
        File install = newInstall();
        write(conf(install, "vmo.properties"), "");
        // The HSQL file database inside the install receives the db configuration and later holds
        // the master keystore.
        String url = "jdbc:hsqldb:file:" + new File(install, "db/vco").getAbsolutePath();
        assertEquals(0, cli(install, "db", "--type", "hsql", "--dbUsername", "sa", "--jdbcUrl", url).exit);
        // The master subject must carry CN from the hostname, and O and OU both from the company.
        assertEquals(0, cli(install, "masterCertificate", "--hostname", "vco.example.com", "--name", "N", "--company", "Acme").exit);
        X509Certificate master = (X509Certificate) chain(storedMaster(url))[0];
        String subject = master.getSubjectX500Principal().getName();
        assertTrue(subject, subject.contains("CN=vco.example.com") && subject.contains("O=Acme") && subject.contains("OU=Acme"));
        // A second run must refuse because a keystore already exists in the database.
        Result r = cli(install, "masterCertificate", "--hostname", "other");
        assertEquals(3, r.exit);
        assertTrue(r.out.contains("Keystore exists already"));
    }

    private static KeyStore storedMaster(String url) throws Exception {
        // shutdown=true closes the HSQL file database together with the connection, leaving it
        // free for the next CLI run.
        try (Connection c = DriverManager.getConnection(url + ";shutdown=true", "sa", ""); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select content from VMO_Keystore")) {
            assertTrue(rs.next());
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // The content column holds the PKCS12 keystore as Base64 text.
            keyStore.load(new ByteArrayInputStream(Base64.getDecoder().decode(rs.getString(1))), IDENTITY_PASSWORD);
            return keyStore;
        }
    }

    @Test
    public void compilationModesFetchCertificatesAndCreateKeystores() throws Exception {
        // Two HTTPS servers with their own identities, whose certificates the compilation modes
        // are expected to fetch into the trust store.
        HttpServer sso = server(newIdentity("sso"));
        HttpServer cm = server(newIdentity("cm"));
        try {
            for (String mode : new String[] { "-compilation-platform", "-compilation-all" }) {
                File install = newInstall();
                write(conf(install, "vmo.properties"), "");
                // A PEM at ssl/rui.crt supplies the localvc certificate through
                // SSL_Certificate_location.
                pem(new File(install, "ssl/rui.crt"), newIdentity("localvc").getCertificate());
                String url = "jdbc:hsqldb:file:" + new File(install, "db/vco").getAbsolutePath();
                File props = installProperties(install, "Upgrade_or_Fresh_install_Flag=fresh", "JDBC_URL=" + url,
                        "SSO_URL=https://localhost:" + sso.getAddress().getPort() + "/", "CM_URL=localhost:" + cm.getAddress().getPort(),
                        "SSL_Certificate_location=" + new File(install, "ssl"), "Customer_information=Jane#Acme");
                Result r = run(install, null, MAIN, mode, props.getPath(), "LIC", "-", "-");
                // The platform mode must have no failed action. The all mode must report the
                // licensing step and end its output with a failed action.
                if ("-compilation-platform".equals(mode)) {
                    assertFalse(r.out, r.out.contains("Action FAIL"));
                } else {
                    assertTrue(r.out.contains("LicenseServerStandIn...") && r.out.trim().endsWith("<<< Action FAIL"));
                }
                // Splitting on the marker gives one more piece than there are matches, hence the
                // minus 1; both modes need exactly five successful actions.
                assertEquals(5, r.out.split("<<< Action OK").length - 1);
                KeyStore trust = trustStore(install);
                for (String alias : new String[] { "sso", "cm", "localvc" }) {
                    // Fetched certificates are stored under their source name followed by ':
                    // _imported_'.
                    X509Certificate c = (X509Certificate) trust.getCertificate(alias + ": _imported_");
                    assertEquals("CN=" + alias, c.getSubjectX500Principal().getName());
                }
                assertNotNull(identityCertificate(install));
                assertTrue(chain(storedMaster(url))[0].toString().contains("O=Acme"));
            }

            File install = newInstall();
            write(conf(install, "vmo.properties"), "");
            // With SSO_DISABLED set, the platform mode must succeed without creating a trust store
            // at all.
            File props = installProperties(install, "Upgrade_or_Fresh_install_Flag=fresh", "SSO_DISABLED=1",
                    "JDBC_URL=jdbc:hsqldb:file:" + new File(install, "db/vco").getAbsolutePath(),
                    "SSO_URL=https://localhost:" + sso.getAddress().getPort() + "/");
            Result r = run(install, null, MAIN, "-compilation-platform", props.getPath(), "LIC", "-", "-");
            assertFalse(r.out.contains("Action FAIL"));
            assertFalse(conf(install, "jssecacerts").exists());
        } finally {
            sso.stop(0);
            cm.stop(0);
        }
    }

    @Test
    public void keyUtilsRoundTripAndFilter() throws Exception {
        KeyStore.PrivateKeyEntry entry = newIdentity("keys");
        StringWriter text = new StringWriter();
        KeyUtils.encode(entry.getCertificate(), entry.getPrivateKey(), text);
        // decode returns the certificate first and the private key second.
        Object[] decoded = KeyUtils.decode(new StringReader(text.toString()));
        assertEquals(entry.getCertificate(), decoded[0]);
        assertEquals(entry.getPrivateKey(), decoded[1]);

        // filter must keep only the PEM blocks and drop the surrounding junk. Carriage returns are
        // removed so that line endings do not affect the comparison.
        assertEquals(text.toString().replace("\r", ""),
                KeyUtils.filter(new StringReader("junk\n" + text + "more junk\n")).replace("\r", ""));

        StringWriter encrypted = new StringWriter();
        try (PEMWriter writer = new PEMWriter(encrypted)) {
            // A key encrypted with triple DES under a password must be refused by the
            // password-less decode with an IllegalArgumentException that mentions the missing
            // password.
            writer.writeObject(entry.getPrivateKey(), new JcePEMEncryptorBuilder("DES-EDE3-CBC").build("pw".toCharArray()));
        }
        try {
            KeyUtils.decode(new StringReader(encrypted.toString()));
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("no password"));
        }
    }
}
