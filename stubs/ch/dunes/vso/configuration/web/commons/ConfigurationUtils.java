package ch.dunes.vso.configuration.web.commons;

import ch.dunes.util.VSOPathConstants;

/**
 * Replacement for the server's configuration paths, under app-server/conf.
 */
public class ConfigurationUtils {

	public static String getBootProperties() {
		return VSOPathConstants.getConfFile("boot.properties");
	}

	public static String getPluginStateConfigurationFile() {
		return VSOPathConstants.getConfFile("plugins-state.xml");
	}
}
