package ch.dunes.vso.db;

/**
 * Replacement for the server's database error, with its code: 10 no schema, 9 an older schema,
 * 5 already at the latest version, 1 anything else.
 */
public class DatabaseException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public DatabaseException(int errorCode, String message, Throwable cause) {
		super(message + " (error code " + errorCode + ")", cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
