/*
 * Registers the server's service in the component manager. It passes the component-manager URL and
 * SSO admin credentials from one delegate, and the host, host id and script name from the other,
 * to the cisService bean. It then logs the service id the bean returns.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.cm.ICisService;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CmDelegate;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CmParametersDelegate;
import com.vmware.o11n.security.util.SharedBootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Parameters(commandNames = CmCommand.NAME, commandDescription = "Registers the server's service in the component manager")
public class CmCommand implements BaseCommand {
    private static Logger log = LoggerFactory.getLogger(CmCommand.class);
    public static final String NAME = "cm-register";

    @ParametersDelegate
    public CmParametersDelegate cmParams = new CmParametersDelegate();

    @ParametersDelegate
    public CmDelegate params = new CmDelegate();

    public String getName() {
        return NAME;
    }

    @Override
    public void execute() {
        ICisService cisService = SharedBootstrap.getBean("cisService", ICisService.class);
        // Errors from the bean propagate unchanged, and the returned id is only logged, not saved.
        String serviceId = cisService.registerVcoService(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword,
                params.vcoHost, params.hostId, params.scaScriptName);
        log.info("Registered the server's service in the component manager with id " + serviceId);
    }
}
