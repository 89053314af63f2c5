package ch.dunes.vso.db;

/**
 * Replacement for the server's Oracle schema installer.
 */
public class OracleInstaller extends GenericDBInstaller {

	public OracleInstaller(String url, String username, String password) {
		super("oracle.jdbc.OracleDriver", url, username, password);
	}

	@Override
	protected String textType() {
		return "clob";
	}
}
