package ch.dunes.vso.sdk.helper;

import ch.dunes.util.VSOPathConstants;

/**
 * Replacement for the server's plugin SDK helper.
 */
public class SDKHelper {

	/** app-server/conf/plugins/NAME.xml */
	public static String getConfigurationPathForPluginName(String name) {
		return VSOPathConstants.getConfFile("plugins/" + name + ".xml");
	}
}
