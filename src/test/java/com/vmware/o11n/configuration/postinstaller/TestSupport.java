/*
 * Launches each program under test as a child JVM on this JVM's class path and returns its exit
 * code and output. The ch.dunes.install-path property points the child at a temporary install
 * folder. The other helpers prepare what such a run reads: files under that folder, PEM files,
 * PKCS12 keystores, self-signed identities, and a local HTTP or HTTPS server that answers any
 * request. A test typically calls newInstall, writes files into it, runs cli or run, and then
 * checks the Result and the files left behind.
 */
package com.vmware.o11n.configuration.postinstaller;

import ch.dunes.crypto.SSLCertManager;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.openssl.PEMWriter;

/**
 * Runs the two programs in a new JVM, as a user would, and makes the files and servers the tests
 * need on this machine.
 */
public final class TestSupport {
    public static final String CLI = "com.vmware.o11n.configuration.postinstaller.cli.PostinstallerCli";
    public static final String MAIN = "com.vmware.o11n.configuration.postinstaller.PostInstallerMain";
    public static final String PSQL_URL = "jdbc:postgresql://localhost:5432/vcotest";

    /**
     * Holds the child's exit code and everything it wrote to standard output and standard error,
     * interleaved and decoded as UTF-8.
     */
    public static final class Result {
        public final int exit;
        public final String out;

        Result(int exit, String out) {
            this.exit = exit;
            this.out = out;
        }
    }

    private TestSupport() {
    }

    /** Runs the main class, after any JVM options in the same string, with the install folder (none when null) and the standard input. */
    public static Result run(File install, String stdin, String mainClass, String... args) throws Exception {
        // The child uses the same java binary and class path as this JVM, so it loads the same
        // classes as the test.
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path")));
        if (install != null) {
            // VSOPathConstants.getInstallPath reads this property, so the conf files the child
            // opens lie under this folder.
            command.add("-Dch.dunes.install-path=" + install.getAbsolutePath());
        }
        // Splitting on spaces lets JVM options come before the class: "-Xmx64m " + CLI adds
        // "-Xmx64m" and then the class name, ahead of args.
        command.addAll(Arrays.asList(mainClass.split(" ")));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, so one read collects both and the child
        // never blocks on an unread error pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing the child's input, even when stdin is null, gives it end of input, so a prompt
        // that reads a line gets nothing instead of waiting.
        try (OutputStream in = process.getOutputStream()) {
            if (stdin != null) {
                in.write(stdin.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream from = process.getInputStream()) {
            // Reads until the child closes its output, normally when it exits; waitFor then
            // returns its exit code.
            from.transferTo(out);
        }
        return new Result(process.waitFor(), out.toString("UTF-8"));
    }

    public static Result cli(File install, String... args) throws Exception {
        return run(install, null, CLI, args);
    }

    public static File newInstall() throws Exception {
        return Files.createTempDirectory("install").toFile();
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static Properties load(File file) throws Exception {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            p.load(in);
        }
        return p;
    }

    public static File conf(File install, String name) {
        // Uses the same place as VSOPathConstants.getConfFile, but this does not create the
        // folder; write does.
        return new File(install, "app-server/conf/" + name);
    }

    public static KeyStore.PrivateKeyEntry newIdentity(String cn) throws Exception {
        // For example, newIdentity("localhost") gives a key whose certificate has the subject
        // CN=localhost.
        return SSLCertManager.createSelfSigned(new X500Name("CN=" + cn));
    }

    /** Writes the PEM of each object (keys, certificates) into the file. */
    public static File pem(File file, Object... objects) throws Exception {
        StringWriter text = new StringWriter();
        // The PEM text reaches the StringWriter only when the writer is flushed or closed, so the
        // file is written after the try block.
        try (PEMWriter writer = new PEMWriter(text)) {
            for (Object o : objects) {
                writer.writeObject(o);
            }
        }
        write(file, text.toString());
        return file;
    }

    public static KeyStore keyStore(File file, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file.toPath())) {
            keyStore.load(in, password);
        }
        return keyStore;
    }

    public static Certificate[] chain(KeyStore keyStore) throws Exception {
        // Takes the first alias the keystore lists, which is the entry when there is only one; an
        // empty keystore throws NoSuchElementException.
        return keyStore.getCertificateChain(keyStore.aliases().nextElement());
    }

    /** An HTTP server on a free local port that answers 200; HTTPS with this identity when given. */
    public static HttpServer server(KeyStore.PrivateKeyEntry identity) throws Exception {
        // Port 0 lets the system pick a free port, which callers read from getAddress(); only
        // loopback connections reach the server.
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        HttpServer server;
        if (identity == null) {
            server = HttpServer.create(address, 0);
        } else {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // Loading with null initializes an empty keystore; setKeyEntry on an unloaded one
            // throws.
            keyStore.load(null, null);
            // This password guards the key only inside this in-memory keystore, and it must match
            // the one given to the key manager factory.
            keyStore.setKeyEntry("server", identity.getPrivateKey(), "pw".toCharArray(), identity.getCertificateChain());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "pw".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            server = https;
        }
        server.createContext("/", exchange -> {
            // Length -1 means no body, so every request to any path gets an empty 200.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        // The server is already running when returned, and the caller must stop it.
        server.start();
        return server;
    }

    /** Writes an install property file. */
    public static File installProperties(File install, String... lines) throws Exception {
        File file = new File(install, "install.properties");
        // Lines are joined with newlines and the file ends with one: ("a=1", "b=2") writes
        // "a=1\nb=2\n", replacing any earlier file.
        write(file, String.join("\n", lines) + "\n");
        return file;
    }
}
