/*
 * Registers the server as a system service after install: installAsService runs only when the
 * service manager reports a negative status, and configure then returns true. Any exception is
 * printed and returns false; the installer properties are not read.
 */
package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.vso.configuration.web.commons.services.AbstractServiceManager;
import ch.dunes.vso.configuration.web.commons.services.ServiceManagerFactory;

import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceConfiguration implements I_Configurator {

	private static Logger log = LoggerFactory.getLogger(PluginsConfigurator.class);

	@Override
	public boolean configure(I_Properties pro) {
		try {
			AbstractServiceManager man = ServiceManagerFactory.createServiceManager();
			if (man.serviceStatus() < 0) {
				man.installAsService();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}
}
