package ch.dunes.util;

import java.io.File;

/**
 * Replacement for the server's path constants: every path lies under the install folder, the
 * system property ch.dunes.install-path. The app-server/conf folder is created when asked for.
 */
public class VSOPathConstants {

	public static String getInstallPath() {
		return System.getProperty("ch.dunes.install-path");
	}

	/** A file of app-server/conf, its folder created. */
	public static String getConfFile(String name) {
		File file = new File(getInstallPath(), "app-server/conf/" + name);
		file.getParentFile().mkdirs();
		return file.getPath();
	}

	public static String getConfigFile() {
		return getConfFile("vmo.properties");
	}

	/** The server's SSL identity keystore. */
	public static String getKeystoreFile() {
		return getConfFile("keystore.p12");
	}
}
