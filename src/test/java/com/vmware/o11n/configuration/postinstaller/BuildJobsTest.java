/*
 * Drives the post-installer command line and main entry point through TestSupport's cli and run
 * helpers, then checks exit codes, output text and the files the commands write. It covers the
 * command listing, the network, plugins and probeurl commands, the upgrade path, argument errors,
 * and PropertiesSynchronizer. Every test builds its own install directory with newInstall, so no
 * state is shared between tests.
 */
package com.vmware.o11n.configuration.postinstaller;

import static com.vmware.o11n.configuration.postinstaller.TestSupport.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import org.junit.Test;

/** Jobs of "Build, start and CI". */
public class BuildJobsTest {

    @Test
    public void cliWithoutArgumentsPrintsAllCommands() throws Exception {
        // Without a command the CLI exits with 1 and prints usage. Each command name must appear
        // on its own line, indented by four spaces and followed by a space.
        Result r = cli(newInstall());
        assertEquals(1, r.exit);
        for (String c : new String[] { "cafe", "certificateValidator", "certificates", "cm-register", "cm-unregister", "cmlookup",
                "configuratorauth", "db", "license", "masterCertificate", "network", "plugins", "probeurl", "sso", "sso-solution", "sst",
                "update", "upgradeDb", "vcPlugin" }) {
            assertTrue(c, r.out.contains("\n    " + c + " "));
        }
    }

    @Test
    public void networkWritesPortsAndAnyAddressKeepingOtherKeysInOrder() throws Exception {
        File install = newInstall();
        File boot = conf(install, "boot.properties");
        write(boot, "z.first=1\na.second=2\nch.dunes.http-server.port=1\n");
        assertEquals(0, cli(install, "network").exit);
        Properties p = load(boot);
        assertEquals("0.0.0.0", p.getProperty("java.rmi.server.hostname"));
        assertEquals("0.0.0.0", p.getProperty("server.bind.address"));
        assertEquals("1", p.getProperty("ch.dunes.http-server.port"));

        // The second run sets both ports. The file text must keep z.first, a.second and the http
        // port in their written order, which is not alphabetical.
        assertEquals(0, cli(install, "network", "--app-server-http", "8280", "--app-server-https", "8281").exit);
        p = load(boot);
        assertEquals("8280", p.getProperty("ch.dunes.http-server.port"));
        assertEquals("8281", p.getProperty("ch.dunes.https-server.port"));
        String text = read(boot);
        assertTrue(text.indexOf("z.first") < text.indexOf("a.second"));
        assertTrue(text.indexOf("a.second") < text.indexOf("ch.dunes.http-server.port"));
    }

    @Test
    public void pluginsStoresUserAndEncryptedPassword() throws Exception {
        File install = newInstall();
        File state = conf(install, "plugins-state.xml");
        state.getParentFile().mkdirs();
        Properties old = new Properties();
        old.setProperty("other.key", "kept");
        // The state file is an XML properties file. Its pre-existing key shows that the command
        // merges into the file instead of replacing it.
        try (java.io.OutputStream out = new java.io.FileOutputStream(state)) {
            old.storeToXML(out, null);
        }
        assertEquals(0, cli(install, "plugins", "--vcoUsername", "admin", "--vcoPassword", "S3cret-pw").exit);
        Properties p = new Properties();
        try (java.io.InputStream in = new java.io.FileInputStream(state)) {
            p.loadFromXML(in);
        }
        assertEquals("admin", p.getProperty("ch.dunes.vso.plugin.install-username"));
        assertEquals("kept", p.getProperty("other.key"));
        // The stored password must be at least 40 lowercase hex digits, and the plain text must
        // not occur anywhere in the file.
        assertTrue(p.getProperty("ch.dunes.vso.plugin.install-password").matches("[0-9a-f]{40,}"));
        assertFalse(read(state).contains("S3cret-pw"));
    }

    @Test
    public void probeUrl() throws Exception {
        File install = newInstall();
        HttpServer http = server(null);
        // The https server presents a fresh identity for localhost, and the probe must still exit
        // with 0.
        HttpServer https = server(newIdentity("localhost"));
        try {
            assertEquals(0, cli(install, "probeurl", "--url", "http://localhost:" + http.getAddress().getPort() + "/").exit);
            assertEquals(0, cli(install, "probeurl", "--url", "https://localhost:" + https.getAddress().getPort() + "/").exit);
        } finally {
            http.stop(0);
            https.stop(0);
        }
        int closed;
        // Binding port 0 and closing the socket yields a local port with nothing listening on it.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // With 2 retries 100 ms apart, probing the closed port must end with exit 3 and the
        // timeout message.
        Result r = cli(install, "probeurl", "--url", "http://127.0.0.1:" + closed, "--retries", "2", "--waitBeforeRetry", "100");
        assertEquals(3, r.exit);
        assertTrue(r.out.contains("Timed out probing url"));

        // A zero timeout is an argument error: exit 1, the validation message and the usage of
        // probeurl.
        r = cli(install, "probeurl", "--url", "http://127.0.0.1:" + closed, "--timeout", "0");
        assertEquals(1, r.exit);
        assertTrue(r.out.contains("--timeout must be positive"));
        assertTrue(r.out.contains("Usage: probeurl"));
    }

    @Test
    public void upgradeDeletesOldWarAndDar() throws Exception {
        // Both the -r mode and the -f mode with an upgrade flag must report Action OK and delete
        // the old configuration war and plugin dar.
        for (String mode : new String[] { "-r", "-f" }) {
            File install = newInstall();
            File war = new File(install, "configuration/jetty/webapps/o11nplugin-vsphere41-config.war");
            File dar = new File(install, "app-server/plugins/o11nplugin-vsphere41.dar");
            write(war, "old");
            write(dar, "old");
            File props = installProperties(install, "Upgrade_or_Fresh_install_Flag=upgrade");
            // The -f mode takes the properties path followed by three further arguments.
            Result r = "-r".equals(mode) ? run(install, null, MAIN, "-r")
                    : run(install, null, MAIN, "-f", props.getPath(), "LIC", "-", "-");
            assertEquals(r.out, 0, r.exit);
            assertTrue(r.out.contains("<<< Action OK"));
            assertFalse(war.exists());
            assertFalse(dar.exists());
        }
    }

    @Test
    public void mainRefusesWrongArguments() throws Exception {
        File install = newInstall();
        // System.exit(700) reaches the shell as 700 modulo 256
        assertEquals(700 % 256, run(install, null, MAIN, "-x").exit);
        assertEquals(700 % 256, run(install, null, MAIN, "-f", "props", "lic").exit);
        // Without an install directory the run must fail and name the missing
        // ch.dunes.install-path.
        Result r = run(null, null, MAIN, "-r");
        assertNotEquals(0, r.exit);
        assertTrue(r.out.contains("ch.dunes.install-path not specified"));
    }

    @Test
    public void propertiesSynchronizerKeepsChange() throws Exception {
        File file = new File(newInstall(), "a.properties");
        write(file, "a=1\nb=2\n");
        PropertiesSynchronizer sync = new PropertiesSynchronizer(file);
        sync.getProperties().setProperty("b", "3");
        sync.save();
        // A second synchronizer rereads the file, which proves save wrote the change, kept a, and
        // left exactly two keys.
        Properties p = new PropertiesSynchronizer(file).getProperties();
        assertEquals("1", p.getProperty("a"));
        assertEquals("3", p.getProperty("b"));
        assertEquals(new ArrayList<Object>(Collections.list(p.keys())).size(), 2);
    }
}
