package ch.dunes.vso.db;

/**
 * Replacement for the server's HSQLDB schema installer.
 */
public class HSQLDBInstaller extends GenericDBInstaller {

	public HSQLDBInstaller(String url, String username, String password) {
		super("org.hsqldb.jdbc.JDBCDriver", url, username, password);
	}

	@Override
	protected String textType() {
		return "LONGVARCHAR";
	}
}
