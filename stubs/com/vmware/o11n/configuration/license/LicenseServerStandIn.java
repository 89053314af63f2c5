/*
 * Every entry point refuses: the properties form logs and returns false, the others throw
 * IllegalStateException.
 */
package com.vmware.o11n.configuration.license;

import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the licence server, which is not rebuilt here: it always refuses.
 */
public class LicenseServerStandIn implements I_Configurator, ICisLicenseConfigurator, ISerialLicenseConfigurator, IVcLicenseConfigurator {
	private static final Logger log = LoggerFactory.getLogger(LicenseServerStandIn.class);
	private static final String REFUSED = "Licence refused: no licence server is reachable from this build";

	@Override
	public boolean configure(I_Properties properties) {
		log.error(REFUSED);
		return false;
	}

	@Override
	public void configure(String url, String username, String password) {
		throw new IllegalStateException(REFUSED);
	}

	@Override
	public void configure(String serial, String owner) {
		throw new IllegalStateException(REFUSED);
	}
}
