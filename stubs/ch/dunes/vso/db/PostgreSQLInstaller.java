package ch.dunes.vso.db;

/**
 * Replacement for the server's PostgreSQL schema installer.
 */
public class PostgreSQLInstaller extends GenericDBInstaller {

	public PostgreSQLInstaller(String url, String username, String password) {
		super("org.postgresql.Driver", url, username, password);
	}

	@Override
	protected String textType() {
		return "text";
	}
}
