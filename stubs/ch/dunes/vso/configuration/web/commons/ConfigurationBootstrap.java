package ch.dunes.vso.configuration.web.commons;

import com.vmware.o11n.security.util.SharedBootstrap;

/**
 * Replacement for the configuration interface's bean container: the beans of SharedBootstrap.
 */
public class ConfigurationBootstrap {

	public static <T> T getBean(String name, Class<T> type) {
		return SharedBootstrap.getBean(name, type);
	}
}
