/*
 * Implements the sso command. It passes the STS and admin URLs from SsoParametersDelegate,
 * together with the admin account, group and the admin user's domain from SsoDelegate, to
 * SsoConfigHelper.configSso in one call.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.SsoDelegate;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.SsoParametersDelegate;
import com.vmware.o11n.security.sso.util.SsoConfigHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Parameters(commandNames = { SsoCommand.NAME }, commandDescription = "Configures vCO to authenticate with SSO")
public class SsoCommand implements BaseCommand {

	private static Logger log = LoggerFactory.getLogger(SsoCommand.class);
	public static final String NAME = "sso";

	public String getName() {
		return NAME;
	}
	
	@ParametersDelegate
	public SsoParametersDelegate ssoParams = new SsoParametersDelegate();

	@ParametersDelegate
	public SsoDelegate params = new SsoDelegate();

	@Override
	public void execute() {
		
		try {
			// Any exception from this call, checked or not, becomes a CommandException, so the CLI
			// exits with code 3.
			SsoConfigHelper.configSso(ssoParams.stsUrl, ssoParams.adminUrl, params.adminUsername, params.adminPassword, params.adminGroup, params.adminUser.getDomain());
		} catch (Exception e) {
			throw new CommandException(e);
		}
	}

}
