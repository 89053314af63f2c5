/*
 * Exercises the db, update, upgradeDb and license jobs, the DB configurator and the main entry
 * points against a live PostgreSQL at PSQL_URL and against HSQLDB files inside the install. The
 * helpers connect as role vco: empty() drops everything that role owns, query() reads one value,
 * and psqlDb() runs the db job that installs the PostgreSQL schema. All PostgreSQL tests share one
 * database, so each starts with empty() instead of relying on what an earlier test left.
 * CmJobsTest reuses empty and psqlDb.
 */
package com.vmware.o11n.configuration.postinstaller;

import static com.vmware.o11n.configuration.postinstaller.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

/** Jobs of "Database jobs on PostgreSQL and HSQLDB"; PostgreSQL as .ci/run sets it up. */
public class DatabaseJobsTest {

    static Connection connect(String url) throws Exception {
        // Every PostgreSQL URL used here, including the configurator's vco database, is opened
        // with the fixed credentials vco/vco.
        return DriverManager.getConnection(url, "vco", "vco");
    }

    /** Drops everything the role vco owns in the database. */
    static void empty(String url) throws Exception {
        // "drop owned by" is PostgreSQL syntax, so this only works on PostgreSQL URLs. It also
        // revokes any privileges granted to vco.
        try (Connection c = connect(url); Statement st = c.createStatement()) {
            st.executeUpdate("drop owned by vco");
        }
    }

    static String query(String url, String sql) throws Exception {
        // Returns the first column of the first row, or null when there are no rows. Counts come
        // back as strings, so tests compare them with "0".
        try (Connection c = connect(url); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static Result psqlDb(File install) throws Exception {
        return cli(install, "db", "--type", "psql", "--dbUsername", "vco", "--dbPassword", "vco", "--jdbcUrl", PSQL_URL);
    }

    @Test
    public void psqlInstallsSchemaAndReinstallsAfterDropping() throws Exception {
        empty(PSQL_URL);
        File install = newInstall();
        assertEquals(0, psqlDb(install).exit);
        // The db job records the JDBC URL in datasource.xml and creates an empty schema at version
        // 7.0.0.
        assertTrue(read(conf(install, "datasource.xml")).contains(PSQL_URL));
        assertEquals("7.0.0", query(PSQL_URL, "select version from vmo_schemaversion"));
        assertEquals("0", query(PSQL_URL, "select count(*) from vmo_workflow"));

        // Rows go into two tables so the rerun below can show what happens to existing data.
        try (Connection c = connect(PSQL_URL); Statement st = c.createStatement()) {
            st.executeUpdate("insert into vmo_workflow (id) values ('w1')");
            st.executeUpdate("insert into vmo_clustermember (id) values ('m1')");
        }
        Result again = psqlDb(install);
        assertEquals(0, again.exit);
        // The rerun succeeds without the fresh-database message and leaves both tables empty
        // again.
        assertFalse(again.out.contains("Fresh DB"));
        assertEquals("0", query(PSQL_URL, "select count(*) from vmo_workflow"));
        assertEquals("0", query(PSQL_URL, "select count(*) from vmo_clustermember"));
    }

    @Test
    public void hsqlCreatesDatabaseOnceAndOtherTypes() throws Exception {
        File install = newInstall();
        File vmo = conf(install, "vmo.properties");
        // vmo.properties is pre-filled so the test can check that the job merges into it instead
        // of replacing it.
        write(vmo, "other=1\n");
        String url = "jdbc:hsqldb:file:" + new File(install, "app-server/db/vco").getAbsolutePath();
        assertEquals(0, cli(install, "db", "--type", "hsql", "--dbUsername", "sa", "--dbPassword", "", "--jdbcUrl", url).exit);
        Properties p = load(vmo);
        assertEquals("1", p.getProperty("other"));
        // The password is stored encoded even when it is empty.
        assertNotNull(p.getProperty("encoded.vco.db.password"));
        // ";shutdown=true" closes the file database when this connection ends, so later runs can
        // open the same files.
        try (Connection c = DriverManager.getConnection(url + ";shutdown=true", "sa", ""); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select version from VMO_SchemaVersion")) {
            assertTrue(rs.next());
            assertEquals("7.0.0", rs.getString(1));
        }

        new File(install, "app-server/data").mkdirs();
        write(vmo, "other=2\n");
        // Once app-server/data exists, the hsql job leaves vmo.properties byte-for-byte unchanged
        // and creates no new database file.
        assertEquals(0, cli(install, "db", "--type", "hsql", "--dbUsername", "sa", "--jdbcUrl", url + "2").exit);
        assertEquals("other=2\n", read(vmo));
        assertFalse(new File(install, "app-server/db/vco2.script").exists());

        // "vdb" is accepted as an option value, and the job then fails with exit 3, naming the
        // type upper-cased. "foo" is rejected with exit 1.
        Result r = cli(install, "db", "--type", "vdb", "--jdbcUrl", url);
        assertEquals(3, r.exit);
        assertTrue(r.out.contains("Unknown database type VDB"));
        assertEquals(1, cli(install, "db", "--type", "foo").exit);

        // Port 1 has no listener, so every connection is refused with exit 3. datasource.xml still
        // names the driver class, which shows it is written before the connection attempt.
        String[][] others = { { "oracle", "jdbc:oracle:thin:@localhost:1/x", "oracle.jdbc.OracleDriver" },
                { "mssql", "jdbc:jtds:sqlserver://localhost:1/x", "net.sourceforge.jtds.jdbc.Driver" } };
        for (String[] o : others) {
            r = cli(install, "db", "--type", o[0], "--dbUsername", "u", "--dbPassword", "p", "--jdbcUrl", o[1]);
            assertEquals(3, r.exit);
            assertTrue(r.out.contains("Connection refused"));
            assertTrue(read(conf(install, "datasource.xml")).contains(o[2]));
        }
    }

    @Test
    public void updateAndUpgradeDbBringOlderSchemaUp() throws Exception {
        empty(PSQL_URL);
        File install = newInstall();
        assertEquals(0, psqlDb(install).exit);
        String[] update = { "update", "--dbUsername", "vco", "--dbPassword", "vco", "--jdbcUrl", PSQL_URL };
        Result r = cli(install, update);
        // Updating a schema that is already at 7.0.0 fails with exit 3 and error code 5.
        assertEquals(3, r.exit);
        assertTrue(r.out.contains("error code 5"));

        lowerVersion();
        assertEquals(0, cli(install, update).exit);
        assertEquals("7.0.0", query(PSQL_URL, "select version from vmo_schemaversion"));

        lowerVersion();
        // upgradeDb gets no connection options here, yet it reaches the same database and reports
        // the lowered version.
        r = cli(install, "upgradeDb");
        assertEquals(0, r.exit);
        assertTrue(r.out.contains("Found database version '6.5.0'"));
        assertEquals("7.0.0", query(PSQL_URL, "select version from vmo_schemaversion"));
        // Running it again on 7.0.0 is a no-op that still exits 0.
        r = cli(install, "upgradeDb");
        assertEquals(0, r.exit);
        assertTrue(r.out.contains("Database already at latest version"));
    }

    private static void lowerVersion() throws Exception {
        try (Connection c = connect(PSQL_URL); Statement st = c.createStatement()) {
            // Sets every row's version to 6.5.0, giving update and upgradeDb an older schema to
            // bring up.
            st.executeUpdate("update vmo_schemaversion set version = '6.5.0'");
        }
    }

    @Test
    public void evalLicenseInsertedOnce() throws Exception {
        empty(PSQL_URL);
        File install = newInstall();
        assertEquals(0, psqlDb(install).exit);
        assertEquals(0, cli(install, "license", "--type", "eval", "--owner", "Jane Roe").exit);
        assertTrue(query(PSQL_URL, "select licensedescription from vmo_licenseitem").contains("License owner : Jane Roe"));
        // A second eval licence for the same database is refused with exit 3.
        assertEquals(3, cli(install, "license", "--type", "eval", "--owner", "Jane Roe").exit);
    }

    @Test
    public void cloudVmDbConfiguratorInstallsIntoVco() throws Exception {
        // The configurator below is given only VC_Database_Host and VC_Database_Port, so the test
        // empties the vco database on that host and port.
        String url = "jdbc:postgresql://localhost:5432/vco";
        empty(url);
        System.setProperty("ch.dunes.install-path", newInstall().getPath());
        Properties p = new Properties();
        p.setProperty("VC_Database_Host", "localhost");
        p.setProperty("VC_Database_Port", "5432");
        InstallerProperties props = new InstallerProperties(p, "-", "-", "-", "-");
        try {
            // Without IS_CLOUDVM the factory throws instead of returning a configurator.
            ConfigurationsFactory.createDbConfigurator(props);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Only Cloudvm is supported by postinstaller", e.getMessage());
        }
        p.setProperty("IS_CLOUDVM", "1");
        assertTrue(ConfigurationsFactory.createDbConfigurator(props).configure(props));
        assertEquals("7.0.0", query(url, "select version from vmo_schemaversion"));
        // Only the fifth constructor argument changes, and configure then returns false instead of
        // throwing.
        props = new InstallerProperties(p, "-", "-", "-", "not-the-password");
        assertFalse(ConfigurationsFactory.createDbConfigurator(props).configure(props));
    }

    @Test
    public void mainWithPostgresqlUrlEndsInItsException() throws Exception {
        File install = newInstall();
        File props = installProperties(install, "Upgrade_or_Fresh_install_Flag=fresh", "JDBC_URL=" + PSQL_URL);
        // main with -f and a PostgreSQL URL ends in the same exception message and a non-zero
        // exit.
        Result r = run(install, null, MAIN, "-f", props.getPath(), "LIC", "-", "-");
        assertNotEquals(0, r.exit);
        assertTrue(r.out.contains("Only Cloudvm is supported by postinstaller"));
        props = installProperties(install, "Upgrade_or_Fresh_install_Flag=fresh", "JDBC_URL=" + PSQL_URL, "IS_CLOUDVM=1");
        r = run(install, null, MAIN, "-f", props.getPath(), "LIC", "-", "-");
        // With IS_CLOUDVM set, main points to the CLI class instead.
        assertTrue(r.out.contains("For CIS you should use PostinstallerCli class"));
    }

    @Test
    public void compilationPlatformInstallsHsqldbOnce() throws Exception {
        File install = newInstall();
        write(conf(install, "vmo.properties"), "");
        // The non-ASCII character in the path checks that the URL survives the encoding setting
        // below.
        String url = "jdbc:hsqldb:file:" + new File(install, "app-server/db/vcö").getAbsolutePath();
        File props = installProperties(install, "Upgrade_or_Fresh_install_Flag=fresh", "JDBC_URL=" + url, "SSO_DISABLED=1");
        // the property file is UTF-8 whatever the platform's charset
        Result r = run(install, null, "-Dfile.encoding=ISO-8859-1 " + MAIN, "-compilation-platform", props.getPath(), "LIC", "-", "-");
        // Passing r.out as the message shows the whole run output when the check fails.
        assertTrue(r.out, r.out.contains("HSQLDBConfigurator...\n") && !r.out.contains("Action FAIL"));
        assertTrue(read(conf(install, "datasource.xml")).contains(url));
        try (Connection c = DriverManager.getConnection(url + ";shutdown=true", "sa", ""); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select count(*) from VMO_Keystore")) {
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
        // Once app-server/data exists, the second run fails. Its output never reaches
        // JssecacertConfiguration, so a failing action stops the sequence.
        new File(install, "app-server/data").mkdirs();
        r = run(install, null, MAIN, "-compilation-platform", props.getPath(), "LIC", "-", "-");
        assertTrue(r.out.contains("<<< Action FAIL"));
        assertFalse(r.out.contains("JssecacertConfiguration"));
    }
}
