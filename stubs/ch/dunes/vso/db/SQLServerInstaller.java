package ch.dunes.vso.db;

/**
 * Replacement for the server's SQL Server schema installer.
 */
public class SQLServerInstaller extends GenericDBInstaller {

	public SQLServerInstaller(String url, String username, String password) {
		super("net.sourceforge.jtds.jdbc.Driver", url, username, password);
	}

	@Override
	protected String textType() {
		return "nvarchar(max)";
	}
}
