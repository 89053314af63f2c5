package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.db.GenericDBInstaller;
import ch.dunes.vso.db.HSQLDBInstaller;
import ch.dunes.vso.db.OracleInstaller;
import ch.dunes.vso.db.PostgreSQLInstaller;
import ch.dunes.vso.db.SQLServerInstaller;

/**
 * Replacement for the server's database description: the saved datasource and the installer
 * that fits its driver.
 */
public class DB_Generic {
	private final DatasourceInformation info;

	DB_Generic(DatasourceInformation info) {
		this.info = info;
	}

	/** The last part of the connection URL's path, after its options are cut off. */
	public String getDatabaseName() {
		String name = info.getUrl().split("[;?]")[0];
		return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf(':')) + 1);
	}

	public String getConnectionUrl() {
		return info.getUrl();
	}

	public String getUsername() {
		return info.getUsername();
	}

	public GenericDBInstaller createDatabaseInstaller() {
		String driver = info.getDriver();
		if (driver.startsWith("org.hsqldb")) {
			return new HSQLDBInstaller(info.getUrl(), info.getUsername(), info.getPassword());
		} else if (driver.startsWith("org.postgresql")) {
			return new PostgreSQLInstaller(info.getUrl(), info.getUsername(), info.getPassword());
		} else if (driver.startsWith("oracle")) {
			return new OracleInstaller(info.getUrl(), info.getUsername(), info.getPassword());
		} else if (driver.startsWith("net.sourceforge.jtds")) {
			return new SQLServerInstaller(info.getUrl(), info.getUsername(), info.getPassword());
		}
		throw new IllegalStateException("No installer for the driver " + driver);
	}
}
