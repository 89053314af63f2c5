/*
 * Registers the solution user through the first bean that implements ISsoAdminService, then saves
 * six fixed SSO settings, throwing IOException when saving fails.
 */
package com.vmware.o11n.security.sso.util;

import ch.dunes.util.LinkedProperties;

import com.vmware.o11n.configuration.postinstaller.cli.SsoSolutionCommand;
import com.vmware.o11n.security.services.ISsoAdminService;
import com.vmware.o11n.security.util.SharedBootstrap;

import java.io.IOException;
import java.util.Properties;

/**
 * Replacement for the server's SSO set-up helper: logs in to the SSO stand-in, registers a
 * solution user, writes sso.properties and makes sso the authentication provider.
 */
public class SsoConfigHelper {

	public static void configSso(String stsUrl, String adminUrl, String adminUsername, String adminPassword, String adminGroup,
			String adminGroupDomain) throws Exception {
		ISsoAdminService ssoAdminService = SharedBootstrap.getBean(ISsoAdminService.class);
		ssoAdminService.createSSOAdminClient(stsUrl, adminUrl, adminUsername, adminPassword);

		Properties properties = new LinkedProperties();
		properties.setProperty("com.vmware.o11n.sso.admin.url", adminUrl);
		properties.setProperty("com.vmware.o11n.sso.sts.url", stsUrl);
		properties.setProperty("com.vmware.o11n.sso.install.state", "approved");
		properties.setProperty("com.vmware.o11n.sso.install.advanced", "true");
		properties.setProperty("com.vmware.o11n.sso.admin.group.name", adminGroup);
		properties.setProperty("com.vmware.o11n.sso.admin.group.domain", adminGroupDomain);
		if (!SsoSolutionCommand.saveSSOProperties(properties)) {
			throw new IOException("Can not save properties");
		}
	}
}
