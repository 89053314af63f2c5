package ch.dunes.util.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Replacement for the server's JDBC connection holder: opens one connection from the datasource
 * settings. An HSQLDB database writes each commit to disk and shuts down when its last
 * connection closes.
 */
public class DatasourceConnectionFromXmlFile {
	private final DatasourceInformation info;
	private Connection connection;

	public DatasourceConnectionFromXmlFile(DatasourceInformation info) {
		this.info = info;
	}

	public Connection getConnection() throws SQLException {
		try {
			Class.forName(info.getDriver());
		} catch (ClassNotFoundException e) {
			throw new SQLException("No JDBC driver " + info.getDriver(), e);
		}
		Properties props = new Properties();
		props.setProperty("user", info.getUsername() != null ? info.getUsername() : "");
		props.setProperty("password", info.getPassword() != null ? info.getPassword() : "");
		if (info.getUrl().startsWith("jdbc:hsqldb:")) {
			props.setProperty("shutdown", "true");
			props.setProperty("hsqldb.write_delay", "false");
		}
		DriverManager.setLoginTimeout(10);
		connection = DriverManager.getConnection(info.getUrl(), props);
		return connection;
	}

	public void close() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			// nothing left to release
		}
	}
}
