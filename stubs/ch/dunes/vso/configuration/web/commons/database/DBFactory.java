package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.util.jdbc.DatasourceConnectionUtil;

import java.io.IOException;

/**
 * Replacement for the server's database factory: loads the saved datasource.
 */
public class DBFactory {

	public DBFactory(boolean create) {
	}

	public DB_Generic load() throws IOException {
		return new DB_Generic(DatasourceConnectionUtil.getDatasourceInformation());
	}
}
