/*
 * Removes the SSO solution user on uninstall through the admin service from the shared bootstrap.
 * A failure is printed to standard error with its stack trace, but configure still returns true,
 * so the uninstall goes on.
 */
package com.vmware.o11n.configuration.postinstaller.uninstall;

import com.vmware.o11n.configuration.postinstaller.C_PostInstaller;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;
import com.vmware.o11n.configuration.postinstaller.PostInstallerMain;
import com.vmware.o11n.security.services.ISsoAdminService;
import com.vmware.o11n.security.util.SharedBootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOUninstaller implements C_PostInstaller, I_Configurator {

	private static final Logger log = LoggerFactory
			.getLogger(PostInstallerMain.class);

	private ISsoAdminService ssoAdminService = SharedBootstrap
			.getBean(ISsoAdminService.class);

	@Override
	public boolean configure(I_Properties pro) {
		try {
			removeSolutionUser();
		} catch (Exception e) {
			System.err.println("PostInstaller SSO removal: " + e.getMessage());
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Unlike configure, this method lets exceptions from the admin service reach its caller.
	 */
	public void removeSolutionUser() throws Exception {
		ssoAdminService.removeSolutionUser();
	}
}
