/*
 * Drives the post-installer's component-manager, registry, VC plugin, licence and service jobs
 * through the command line (TestSupport's cli and run) against a fresh install directory. The test
 * then checks what those jobs left in files there. install() seeds an empty vmo.properties and a
 * cm-registry.properties that the jobs both read and write: they read VC SDK URIs, SSO URIs and
 * the registry URL from it, and add service.<id> and registration.<id> entries. state() reloads
 * that file from disk after each call. Tests that call ConfigurationsFactory directly first point
 * the ch.dunes.install-path system property at the install, so the files written are the ones the
 * test reads back.
 */
package com.vmware.o11n.configuration.postinstaller;

import static com.vmware.o11n.configuration.postinstaller.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.security.KeyStore;
import java.util.Properties;

import org.junit.Test;

/** Jobs of "Component manager, registry, vCenter plugin, licence and service". */
public class CmJobsTest {
    /**
     * Shared component-manager options. vcPluginListsEveryVcenter checks that the plain admin
     * password "pw" never ends up as element text in VC.xml.
     */
    private static final String[] CM = { "--cmUrl", "https://cm.example.com", "--ssoAdminUsername", "admin", "--ssoAdminPassword", "pw" };

    /**
     * The registry file lists two SDK URIs, which is why the VC plugin test expects exactly two
     * entries. It also holds the STS and admin URIs that cmlookup prints.
     */
    private static File install() throws Exception {
        File install = newInstall();
        write(conf(install, "vmo.properties"), "");
        write(new File(install, "cm-registry.properties"), "vc.sdk.uris=https://vc1.example.com/sdk,https://vc2.example.com/sdk\n"
                + "sso.sts.uri=https://sso.example.com/sts\nsso.admin.uri=https://sso.example.com/admin\nregistry.url=https://reg\n");
        return install;
    }

    /**
     * Concatenates without changing either input: copyOf pads the first array with nulls, and
     * arraycopy then overwrites them. For example, with({"a"}, "b", "c") gives {"a", "b", "c"}.
     */
    private static String[] with(String[] first, String... more) {
        String[] all = java.util.Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    /**
     * Reads the file again on every call, so it always reflects the last job's writes rather than
     * a cached copy.
     */
    private static Properties state(File install) throws Exception {
        return load(new File(install, "cm-registry.properties"));
    }

    @Test
    public void registerLookupSstAndUnregister() throws Exception {
        File install = install();
        DatabaseJobsTest.empty(PSQL_URL);
        String[] sst = { "sst", "--dbUsername", "vco", "--dbPassword", "vco", "--jdbcUrl", PSQL_URL, "--cmUrl", "https://cm" };
        // The order matters here. Before the schema exists sst exits 3; after psqlDb installs the
        // schema it exits 1 only because no service has been registered yet.
        assertEquals(3, cli(install, sst).exit);
        assertEquals(0, DatabaseJobsTest.psqlDb(install).exit);
        Result r = cli(install, sst);
        assertEquals(1, r.exit);
        assertTrue(r.out.contains("No vco service registered in component manager"));

        r = cli(install, with(with(new String[] { "cm-register" }, CM), "--vcoHost", "vco1", "--hostId", "h1", "--scaScriptName", "s.sh"));
        assertEquals(0, r.exit);
        // The id is generated by cm-register, so it is recovered from the only key starting with
        // "service." by cutting off that 8-character prefix. For example, "service.abc" gives
        // "abc".
        String id = state(install).stringPropertyNames().stream().filter(k -> k.startsWith("service.")).findFirst().get().substring(8);
        assertTrue(r.out.contains("with id " + id));
        // The stored value joins vcoHost, hostId and scaScriptName with commas, in that order.
        assertEquals("vco1,h1,s.sh", state(install).getProperty("service." + id));
        assertEquals(0, cli(install, sst).exit);

        // --ssoStsUri and --ssoAdminUri take no value. Each one selects its own output line,
        // prefixed "sts:" or "admin:".
        r = cli(install, with(new String[] { "cmlookup" }, with(CM, "--ssoStsUri", "--ssoAdminUri")));
        assertTrue(r.out.contains("sts:https://sso.example.com/sts\n") && r.out.contains("admin:https://sso.example.com/admin\n"));

        assertEquals(0, cli(install, with(new String[] { "cm-unregister" }, CM)).exit);
        assertNull(state(install).getProperty("service." + id));
        // A second unregister finds no service entry left and exits 3.
        assertEquals(3, cli(install, with(new String[] { "cm-unregister" }, CM)).exit);

        // cm-register without --vcoHost, --hostId and --scaScriptName is rejected with exit 1.
        assertEquals(1, cli(install, with(new String[] { "cm-register" }, CM)).exit);
    }

    @Test
    public void vcPluginListsEveryVcenter() throws Exception {
        File install = install();
        assertEquals(0, cli(install, with(new String[] { "vcPlugin" }, with(CM, "--vcHttpPort", "8080"))).exit);
        String xml = read(conf(install, "plugins/VC.xml"));
        assertTrue(xml.contains("<url>https://vc1.example.com/sdk</url>") && xml.contains("<url>https://vc2.example.com/sdk</url>"));
        // Splitting on a substring gives one more piece than there are matches, so 3 pieces means
        // exactly two username elements, one for each SDK URI.
        assertEquals(3, xml.split("<username>admin</username>").length);
        assertEquals(3, xml.split("<vcHttpPort>8080</vcHttpPort>").length);
        // The password is stored as at least 30 lowercase hex digits; the plain value never
        // appears.
        assertTrue(xml.matches("(?s).*<password>[0-9a-f]{30,}</password>.*") && !xml.contains(">pw<"));
    }

    @Test
    public void cafeTrustsRegistersAndWritesSso() throws Exception {
        File install = install();
        KeyStore.PrivateKeyEntry solution = newIdentity("vco-solution-1");
        File ssoPem = pem(new File(install, "s.pem"), newIdentity("sso").getCertificate());
        File regPem = pem(new File(install, "r.pem"), newIdentity("reg").getCertificate());
        // Only the solution PEM carries a private key; the SSO and registry PEMs hold certificates
        // only.
        File solutionPem = pem(new File(install, "sol.pem"), solution.getPrivateKey(), solution.getCertificate());
        String[] cafe = { "cafe", "--registry-url", "https://reg", "--sso-certificate-ssl", ssoPem.getPath(), "--registry-certificate-ssl",
                regPem.getPath(), "--sso-vco-admin-group", "G", "--sso-vco-admin-group-domain", "D", "--service-host", "vco1",
                "--registration-id", "r1", "--is-embedded", "--sso-admin-user", "root", "--sso-clock-tolerance-sec", "30",
                "--vco-solution-user-certificate", solutionPem.getPath() };
        assertEquals(0, cli(install, cafe).exit);
        KeyStore trust = keyStore(conf(install, "jssecacerts"), "changeit".toCharArray());
        // Both the SSO and the registry certificates end up in jssecacerts, opened with the
        // password changeit.
        assertEquals(2, trust.size());
        // The registration entry records the service host and the is-embedded flag.
        assertEquals("vco1,true", state(install).getProperty("registration.r1"));
        Properties sso = load(conf(install, "sso.properties"));
        assertEquals("G", sso.getProperty("com.vmware.o11n.sso.admin.group.name"));
        assertEquals("D", sso.getProperty("com.vmware.o11n.sso.admin.group.domain"));
        assertEquals("root", sso.getProperty("com.vmware.o11n.sso.admin.user.name"));
        assertEquals("30", sso.getProperty("com.vmware.o11n.sso.clock.tolerance.sec"));
        // The reported solution user is "SLN::" followed by the CN of the solution certificate.
        assertEquals("SLN::vco-solution-1", cli(install, "certificates", "--solutionUser").out.trim());

        // Index 2 is the --registry-url value and index 14 the --registration-id value. A URL
        // other than the file's registry.url gets each attempt refused.
        cafe[2] = "https://elsewhere";
        cafe[14] = "r2";
        long start = System.currentTimeMillis();
        // With --max-retries 2 and --wait-seconds 1, the job stops after the second refused
        // attempt and exits 3. An elapsed time of at least 2000 ms shows the one-second wait was
        // taken twice.
        Result r = cli(install, with(cafe, "--max-retries", "2", "--wait-seconds", "1"));
        assertEquals(3, r.exit);
        assertTrue(r.out.contains("attempt 2 refused") && !r.out.contains("attempt 3 refused"));
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertNull(state(install).getProperty("registration.r2"));
    }

    /**
     * Builds the properties from alternating key/value arguments; an odd count would throw
     * ArrayIndexOutOfBoundsException. vcLogonPassword is passed as the fourth constructor
     * argument.
     */
    private static InstallerProperties props(String vcLogonPassword, String... keyValues) {
        Properties p = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            p.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return new InstallerProperties(p, "-", "ssopw", vcLogonPassword, "-");
    }

    @Test
    public void vcConfiguratorWritesTemplate() throws Exception {
        File install = newInstall();
        System.setProperty("ch.dunes.install-path", install.getPath());
        // The factory returns null when VC_web_Service_Https_Port is missing or 0, so no VC
        // configurator runs.
        assertNull(ConfigurationsFactory.createVcConfigurator(props("-")));
        assertNull(ConfigurationsFactory.createVcConfigurator(props("-", "VC_web_Service_Https_Port", "0")));
        InstallerProperties noUser = props(null, "VC_web_Service_Https_Port", "8443");
        // A port with a null logon password still gives a configurator, but configure returns
        // false.
        assertFalse(ConfigurationsFactory.createVcConfigurator(noUser).configure(noUser));

        InstallerProperties p = props("vcpw", "VC_web_Service_Https_Port", "8443", "VC_Host", "vc.example.com", "VC_Https_Port", "443",
                "VC_LogOn_User_Name", "vcuser", "VC_Http_Port", "8080");
        assertTrue(ConfigurationsFactory.createVcConfigurator(p).configure(p));
        String xml = read(conf(install, "plugins/VC.xml"));
        assertTrue(xml.contains("<url>https://vc.example.com:443/sdk</url>") && xml.contains("<username>vcuser</username>")
                && xml.contains("<vcHttpPort>8080</vcHttpPort>") && !xml.contains("${") && !xml.contains("vcpw"));
        // The id has the 36-character hex-and-dash shape of a UUID. The password is stored
        // encoded, and no ${ placeholder is left unresolved.
        assertTrue(xml.matches("(?s).*<id>[-0-9a-f]{36}</id>.*<password>[0-9a-f]{30,}</password>.*"));

        p = new InstallerProperties(new Properties(), "-", "-", null, "-") {
            @Override
            public String getProperty(String key) {
                String[][] values = { { "VC_web_Service_Https_Port", "8443" }, { "VC_Https_Port", "443" }, { "SSO_User_Name", "sso@vsphere.local" } };
                for (String[] v : values) {
                    if (v[0].equals(key)) {
                        return v[1];
                    }
                }
                return super.getProperty(key);
            }
        };
        assertTrue(ConfigurationsFactory.createVcConfigurator(p).configure(p));
        xml = read(conf(install, "plugins/VC.xml"));
        assertTrue(xml.contains("<url>https://localhost:443/sdk</url>") && xml.contains("<username>sso</username>")
                && xml.contains("<vcHttpPort>80</vcHttpPort>"));
    }

    @Test
    public void licenceRefusedAndEnhancedCompilationFails() throws Exception {
        File install = install();
        // Every non-eval licence type tried here is refused with a non-zero exit.
        for (String type : new String[] { "serial", "vc", "cis" }) {
            Result r = cli(install, "license", "--type", type, "--serial", "S", "--owner", "O");
            assertNotEquals(0, r.exit);
            assertTrue(r.out.contains("Licence refused"));
        }
        File props = installProperties(install, "Upgrade_or_Fresh_install_Flag=fresh",
                "JDBC_URL=jdbc:hsqldb:file:" + new File(install, "db/vco").getAbsolutePath());
        // Runs the -compilation-enhanced sequence against an HSQLDB file URL. The licence step
        // must run and fail, and no action may report OK.
        Result r = run(install, null, MAIN, "-compilation-enhanced", props.getPath(), "LIC", "-", "-");
        assertTrue(r.out.contains("LicenseServerStandIn...") && r.out.contains("<<< Action FAIL") && !r.out.contains("Action OK"));
    }

    @Test
    public void serviceConfiguratorInstallsOnce() throws Exception {
        File install = newInstall();
        System.setProperty("ch.dunes.install-path", install.getPath());
        File record = new File(install, "app-server/service.installed");
        // Null properties are accepted; the configurator writes service.installed under
        // app-server.
        assertTrue(ConfigurationsFactory.createServiceConfigurator(null).configure(null));
        String first = read(record);
        // The pause of more than a second means an unchanged record shows the second call did not
        // redo the install.
        Thread.sleep(1100);
        assertTrue(ConfigurationsFactory.createServiceConfigurator(null).configure(null));
        assertEquals(first, read(record));
    }
}
