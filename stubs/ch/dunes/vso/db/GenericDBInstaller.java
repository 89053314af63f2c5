/*
 * Each public call opens one connection, runs its step and closes it, turning SQL and I/O failures
 * into code 1. installDB runs each schema statement whose third word names a missing table, then
 * rewrites the version row; updateDB does the same only when checkVersion reports a different
 * version (code 9), rethrows other codes, and reports code 5 when already current. testInstalledDB
 * and testConnection make the same check.
 */
package ch.dunes.vso.db;

import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceInformation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.io.IOUtils;

/**
 * Replacement for the server's schema installer, over JDBC. The schema is the resource
 * /schema.sql of the main code, its large text columns written TEXT_TYPE; the installed version
 * is the one row of VMO_SchemaVersion.
 */
public abstract class GenericDBInstaller {
	public static final String VERSION = "7.0.0";
	private static final String SCHEMA_TABLE = "VMO_Workflow";

	private final DatasourceInformation info;

	protected GenericDBInstaller(String driver, String url, String username, String password) {
		this.info = new DatasourceInformation(driver, url, username, password);
	}

	/** This database's type for a large text column. */
	protected abstract String textType();

	private interface Work<T> {
		T run(Connection con) throws SQLException, DatabaseException, IOException;
	}

	private <T> T withConnection(Work<T> work) throws DatabaseException {
		DatasourceConnectionFromXmlFile holder = new DatasourceConnectionFromXmlFile(info);
		try {
			return work.run(holder.getConnection());
		} catch (SQLException | IOException e) {
			throw new DatabaseException(1, e.getMessage(), e);
		} finally {
			holder.close();
		}
	}

	private static boolean hasTable(Connection con, String table) throws SQLException {
		for (String name : new String[] { table, table.toLowerCase(), table.toUpperCase() }) {
			try (ResultSet rs = con.getMetaData().getTables(null, null, name, null)) {
				if (rs.next()) {
					return true;
				}
			}
		}
		return false;
	}

	private static String readVersion(Connection con) throws SQLException, DatabaseException {
		if (!hasTable(con, SCHEMA_TABLE) || !hasTable(con, "VMO_SchemaVersion")) {
			throw new DatabaseException(10, "No schema installed", null);
		}
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select version from VMO_SchemaVersion")) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static void checkVersion(Connection con) throws SQLException, DatabaseException {
		String version = readVersion(con);
		if (!VERSION.equals(version)) {
			throw new DatabaseException(9, "Schema version " + version + " is older than " + VERSION, null);
		}
	}

	private static void recordVersion(Connection con) throws SQLException {
		try (Statement st = con.createStatement()) {
			if (!hasTable(con, "VMO_SchemaVersion")) {
				st.executeUpdate("create table VMO_SchemaVersion (version varchar(32))");
			}
			st.executeUpdate("delete from VMO_SchemaVersion");
		}
		try (PreparedStatement ps = con.prepareStatement("insert into VMO_SchemaVersion (version) values (?)")) {
			ps.setString(1, VERSION);
			ps.executeUpdate();
		}
	}

	/** Creates each table of the schema that is not there yet. */
	private void createTables(Connection con) throws SQLException, IOException {
		String schema;
		try (InputStream in = GenericDBInstaller.class.getResourceAsStream("/schema.sql")) {
			schema = IOUtils.toString(in, StandardCharsets.UTF_8).replace("TEXT_TYPE", textType());
		}
		try (Statement st = con.createStatement()) {
			for (String sql : schema.split(";")) {
				String[] words = sql.trim().split("\\s+");
				if (words.length > 2 && !hasTable(con, words[2])) {
					st.executeUpdate(sql.trim());
				}
			}
		}
	}

	public void installDB() throws DatabaseException {
		withConnection(con -> {
			createTables(con);
			recordVersion(con);
			return null;
		});
	}

	public void testInstalledDB() throws DatabaseException {
		withConnection(con -> {
			checkVersion(con);
			return null;
		});
	}

	public void testConnection() throws DatabaseException {
		withConnection(con -> {
			checkVersion(con);
			return null;
		});
	}

	public void updateDB() throws DatabaseException {
		withConnection(con -> {
			try {
				checkVersion(con);
			} catch (DatabaseException e) {
				if (e.getErrorCode() != 9) {
					throw e;
				}
				createTables(con);
				recordVersion(con);
				return null;
			}
			throw new DatabaseException(5, "Database already at version " + VERSION, null);
		});
	}

	public String getOldVersion() throws DatabaseException {
		return withConnection(con -> readVersion(con));
	}
}
