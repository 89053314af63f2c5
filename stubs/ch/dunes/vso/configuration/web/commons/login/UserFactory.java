/*
 * resetPassword accepts only USER, loads the file when present so other entries stay, and replaces
 * that user's entry with a new 16-byte salt each call.
 */
package ch.dunes.vso.configuration.web.commons.login;

import ch.dunes.util.LinkedProperties;
import ch.dunes.util.VSOPathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Properties;

/**
 * Replacement for the configuration interface's user store: the file
 * INSTALL/configuration/users.properties keeps, for each user, a random salt and the SHA-256 of
 * salt and password, in hex. The one user is vmware.
 */
public class UserFactory {
	public static final String USER = "vmware";

	public static UserFactory getFactory() {
		return new UserFactory();
	}

	private static File getUsersFile() {
		return new File(VSOPathConstants.getInstallPath(), "configuration/users.properties");
	}

	private static String hash(byte[] salt, String password) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(salt);
		return HexFormat.of().formatHex(digest.digest(password.getBytes("UTF-8")));
	}

	public void resetPassword(String user, String password) throws Exception {
		if (!USER.equals(user)) {
			throw new IllegalArgumentException("No such user " + user);
		}
		File file = getUsersFile();
		Properties users = new LinkedProperties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				users.load(in);
			}
		}
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		users.setProperty(user, HexFormat.of().formatHex(salt) + ":" + hash(salt, password));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			users.store(out, "configuration interface users: salt:sha256");
		}
	}
}
