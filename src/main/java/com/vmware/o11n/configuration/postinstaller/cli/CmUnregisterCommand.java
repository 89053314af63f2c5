/*
 * Removes the server's service from the component manager in two calls to the cisService bean. It
 * first looks up the service id with the admin credentials and then unregisters that id, so the
 * caller never has to know the id.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.cm.ICisService;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CmParametersDelegate;
import com.vmware.o11n.security.util.SharedBootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Parameters(commandNames = CmUnregisterCommand.NAME, commandDescription = "Removes the server's service from the component manager")
public class CmUnregisterCommand implements BaseCommand {
    private static Logger log = LoggerFactory.getLogger(CmUnregisterCommand.class);
    public static final String NAME = "cm-unregister";

    @ParametersDelegate
    public CmParametersDelegate cmParams = new CmParametersDelegate();

    public String getName() {
        return NAME;
    }

    @Override
    public void execute() {
        ICisService cisService = SharedBootstrap.getBean("cisService", ICisService.class);
        String serviceId = cisService.getVcoServiceId(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword);
        // A null id means nothing is registered. The command fails here with a clear message
        // instead of passing null to the unregister call.
        if (serviceId == null) {
            throw new CommandException("No service of the server registered in the component manager");
        }
        cisService.unregisterVcoService(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword, serviceId);
        log.info("Unregistered the server's service " + serviceId + " from the component manager");
    }
}
