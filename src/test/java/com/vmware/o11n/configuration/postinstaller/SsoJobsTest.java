/*
 * Tests SSO registration, solution-user login by certificate, the SSO configurator and the
 * configurator-auth password job. install() writes a vmo.properties with kept=1 and an
 * sso-directory.properties that holds an administrator password plus any extra lines given. The
 * jobs add solution.<name> users and domain.<name> group lists to that directory file, so
 * directory() and solutionUsers() reload it to see the changes. configureSso calls the
 * configurator directly after pointing ch.dunes.install-path at the install.
 */
package com.vmware.o11n.configuration.postinstaller;

import static com.vmware.o11n.configuration.postinstaller.TestSupport.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.vmware.o11n.configuration.postinstaller.cli.KeyUtils;

import java.io.File;
import java.io.FileReader;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.junit.Test;

/** Jobs of "SSO and the configuration user". */
public class SsoJobsTest {
    /**
     * The sso job writes these URLs unchanged into sso.properties.
     */
    private static final String STS = "https://sso.example.com/sts/STSService/vsphere.local";
    private static final String ADMIN = "https://sso.example.com/sso-adminserver/sdk/vsphere.local";

    private static File install(String... directory) throws Exception {
        File install = newInstall();
        write(conf(install, "vmo.properties"), "kept=1\n");
        // Each extra line gets its own line. With no extra lines, join gives "", which leaves one
        // blank line.
        write(new File(install, "sso-directory.properties"), "admin.administrator@vsphere.local=secret\n" + String.join("\n", directory) + "\n");
        return install;
    }

    private static Properties directory(File install) throws Exception {
        return load(new File(install, "sso-directory.properties"));
    }

    private static int solutionUsers(File install) throws Exception {
        // Counts directory keys starting with "solution.", one for each registered solution user.
        return (int) directory(install).stringPropertyNames().stream().filter(k -> k.startsWith("solution.")).count();
    }

    @Test
    public void ssoRegistersAndWritesPropertiesAndUninstallRemoves() throws Exception {
        File install = install();
        String[] sso = { "sso", "--stsurl", STS, "--adminurl", ADMIN, "--adminUsername", "administrator@vsphere.local", "--adminPassword",
                "wrong", "--adminUser", "joe@corp", "--adminGroup", "vcoadmins" };
        Result r = cli(install, sso);
        // A refused login exits 3 and leaves no sso.properties and no solution user behind.
        assertEquals(3, r.exit);
        assertTrue(r.out.contains("SSO login refused"));
        assertFalse(conf(install, "sso.properties").exists());
        assertEquals(0, solutionUsers(install));

        // Index 8 is the --adminPassword value; it now matches the directory's administrator
        // entry.
        sso[8] = "secret";
        assertEquals(0, cli(install, sso).exit);
        Properties p = load(conf(install, "sso.properties"));
        assertEquals(STS, p.getProperty("com.vmware.o11n.sso.sts.url"));
        assertEquals(ADMIN, p.getProperty("com.vmware.o11n.sso.admin.url"));
        assertEquals("vcoadmins", p.getProperty("com.vmware.o11n.sso.admin.group.name"));
        // The group domain comes from --adminUser after the @: "joe@corp" gives "corp".
        assertEquals("corp", p.getProperty("com.vmware.o11n.sso.admin.group.domain"));
        // The job sets the authentication provider to sso and keeps the other keys in
        // vmo.properties.
        assertEquals("sso", load(conf(install, "vmo.properties")).getProperty("ch.dunes.authentication.provider"));
        assertEquals("1", load(conf(install, "vmo.properties")).getProperty("kept"));
        assertEquals(1, solutionUsers(install));
        String name = cli(install, "certificates", "--solutionUser").out.trim();
        // The directory key is "solution." plus the reported name without its "SLN::" prefix.
        assertTrue(name, directory(install).containsKey("solution." + name.substring("SLN::".length())));

        r = run(install, null, MAIN, "-u");
        assertTrue(r.out.contains("<<< Action OK"));
        assertEquals(0, solutionUsers(install));
        // A second uninstall finds no solution user and still reports OK.
        r = run(install, null, MAIN, "-u");
        assertTrue(r.out.contains("No solution user of this install") && r.out.contains("<<< Action OK"));
    }

    @Test
    public void ssoSolutionLogsInByCertificate() throws Exception {
        KeyStore.PrivateKeyEntry admin = newIdentity("admin");
        StringBuilder fingerprint = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(admin.getCertificate().getEncoded())) {
            // Each digest byte becomes two uppercase hex digits and a colon, so the string ends
            // with a colon. It is stored in the directory under admincert.ops.
            fingerprint.append(String.format("%02X:", b));
        }
        File install = install("admincert.ops=" + fingerprint);
        File adminPem = pem(new File(install, "admin.pem"), admin.getPrivateKey(), admin.getCertificate());
        // A local HTTPS server with its own identity serves as the admin URL. Its certificate must
        // end up in jssecacerts.
        HttpServer server = server(newIdentity("ssoserver"));
        try {
            String url = "https://localhost:" + server.getAddress().getPort() + "/sso-adminserver/sdk/vsphere.local";
            File out = new File(install, "out.pem");
            File info = new File(install, "info.txt");
            String[] args = { "sso-solution", "--stsurl", STS, "--adminurl", url, "--adminUser", "u@d", "--adminGroup", "G", "--input-keys",
                    adminPem.getPath(), "--output-keys", out.getPath(), "--output-solution-info", info.getPath() };
            assertEquals(0, cli(install, args).exit);
            X509Certificate trusted = (X509Certificate) keyStore(conf(install, "jssecacerts"), "changeit".toCharArray())
                    .getCertificate("ssl:_imported__1");
            assertEquals("CN=ssoserver", trusted.getSubjectX500Principal().getName());
            // The decoded output has the certificate first and the private key second.
            Object[] keys = KeyUtils.decode(new FileReader(out));
            String name = read(info).trim();
            // The new certificate's CN equals the solution name written to the info file.
            assertEquals("CN=" + name, ((X509Certificate) keys[0]).getSubjectX500Principal().getName());
            assertNotNull(keys[1]);
            assertTrue(directory(install).containsKey("solution." + name));
            Properties p = load(conf(install, "sso.properties"));
            assertEquals("G", p.getProperty("com.vmware.o11n.sso.admin.group.name"));
            // --adminUser "u@d" is stored as user "u".
            assertEquals("u", p.getProperty("com.vmware.o11n.sso.admin.user.name"));

            // Index 10 is the --input-keys value. A missing file gives exit 2 with a message
            // naming the file.
            args[10] = new File(install, "missing.pem").getPath();
            Result r = cli(install, args);
            assertEquals(2, r.exit);
            assertTrue(r.out.contains("missing.pem does not exist."));
        } finally {
            // Stopped in finally so the server's port is released even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Sets a base SSO_URL and user; the extra pairs are added after them. The third constructor
     * argument is the SSO admin password that the directory accepts.
     */
    private static boolean configureSso(File install, String... keyValues) {
        System.setProperty("ch.dunes.install-path", install.getPath());
        Properties p = new Properties();
        p.setProperty("SSO_URL", "https://sso.example.com:7444/");
        p.setProperty("SSO_User_Name", "administrator@vsphere.local");
        for (int i = 0; i < keyValues.length; i += 2) {
            p.setProperty(keyValues[i], keyValues[i + 1]);
        }
        InstallerProperties props = new InstallerProperties(p, "-", "secret", "-", "-");
        return ConfigurationsFactory.createSSOConfigurator(props).configure(props);
    }

    @Test
    public void ssoConfiguratorDerivesUrlsAndGroups() throws Exception {
        File install = install();
        File ssoProperties = conf(install, "sso.properties");
        assertTrue(configureSso(install));
        Properties p = load(ssoProperties);
        assertEquals("https://sso.example.com:7444/sts/STSService/vsphere.local", p.getProperty("com.vmware.o11n.sso.sts.url"));
        assertEquals("https://sso.example.com:7444/sso-adminserver/sdk/vsphere.local", p.getProperty("com.vmware.o11n.sso.admin.url"));
        assertEquals("administrator", p.getProperty("com.vmware.o11n.sso.admin.user.name"));
        assertEquals("vsphere.local", p.getProperty("com.vmware.o11n.sso.admin.group.domain"));
        assertEquals("__LookupServiceAdministrators__", p.getProperty("com.vmware.o11n.sso.admin.group.name"));

        // With directory domains listed, the configurator picks domain ls.local and its group
        // LSAdministrators instead of the default.
        install = install("domain.corp=ops", "domain.ls.local=Administrators,LSAdministrators");
        ssoProperties = conf(install, "sso.properties");
        assertTrue(configureSso(install));
        p = load(ssoProperties);
        assertEquals("ls.local", p.getProperty("com.vmware.o11n.sso.admin.group.domain"));
        assertEquals("LSAdministrators", p.getProperty("com.vmware.o11n.sso.admin.group.name"));

        // "group@domain" is split at the @, and the group is also written back to the directory as
        // domain.lab.
        assertTrue(configureSso(install, "VC_SSO_USER_GROUP", "vcoadmins@lab"));
        p = load(ssoProperties);
        assertEquals("vcoadmins", p.getProperty("com.vmware.o11n.sso.admin.group.name"));
        assertEquals("lab", p.getProperty("com.vmware.o11n.sso.admin.group.domain"));
        assertEquals("vcoadmins", directory(install).getProperty("domain.lab"));

        // A group given without a domain keeps its own spelling. The domain is taken from a
        // directory entry listing that group in another case: "OPS" matches domain.corp=ops and
        // gives corp.
        assertTrue(configureSso(install, "VC_SSO_USER_GROUP", "OPS"));
        p = load(ssoProperties);
        assertEquals("OPS", p.getProperty("com.vmware.o11n.sso.admin.group.name"));
        assertEquals("corp", p.getProperty("com.vmware.o11n.sso.admin.group.domain"));

        ssoProperties.delete();
        // SSO_VERSION 2 makes configure return false.
        assertFalse(configureSso(install, "SSO_VERSION", "2"));
        // SSO_DISABLED 1 makes configure succeed without writing sso.properties.
        assertTrue(configureSso(install, "SSO_DISABLED", "1"));
        assertFalse(ssoProperties.exists());
    }

    @Test
    public void configuratorAuthStoresSaltedHash() throws Exception {
        File install = newInstall();
        File users = new File(install, "configuration/users.properties");
        // Both runs store a value for user vmware. The same password gives a different value each
        // time, and the plain text never appears, so the stored value is salted.
        assertEquals(0, run(install, "Pass-1\n", CLI, "configuratorauth", "--newpassword").exit);
        String first = load(users).getProperty("vmware");
        assertEquals(0, run(install, "Pass-1\n", CLI, "configuratorauth", "--stdin").exit);
        String second = load(users).getProperty("vmware");
        assertNotNull(first);
        assertNotEquals(first, second);
        assertFalse(read(users).contains("Pass-1"));

        // An empty password exits 3.
        Result r = run(install, "\n", CLI, "configuratorauth", "--stdin");
        assertEquals(3, r.exit);
        assertTrue(r.out.contains("Password cannot be empty"));
        // An unknown username also exits 3. Neither failure changes the stored value.
        assertEquals(3, run(install, "x\n", CLI, "configuratorauth", "--username", "other", "--stdin").exit);
        assertEquals(second, load(users).getProperty("vmware"));
    }
}
