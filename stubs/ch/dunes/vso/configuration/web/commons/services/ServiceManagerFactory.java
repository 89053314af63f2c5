package ch.dunes.vso.configuration.web.commons.services;

import ch.dunes.util.VSOPathConstants;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for the operating system's service manager: installing the service writes the file
 * INSTALL/app-server/service.installed, which no real service manager reads.
 */
public class ServiceManagerFactory {

	public static AbstractServiceManager createServiceManager() {
		final File record = new File(VSOPathConstants.getInstallPath(), "app-server/service.installed");
		return new AbstractServiceManager() {
			@Override
			public int serviceStatus() {
				return record.exists() ? 0 : -1;
			}

			@Override
			public void installAsService() throws Exception {
				record.getParentFile().mkdirs();
				Files.write(record.toPath(), ("installed " + new java.util.Date() + "\n").getBytes("UTF-8"));
			}
		};
	}
}
