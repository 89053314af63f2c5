/*
 * Configures the vCenter plugin. It asks the component manager for the vCenter SDK URIs, turns
 * them into strings and passes them, with the SSO admin credentials and the HTTP port, to
 * VcPluginHelper.patchVcConfig. Any exception, from the lookup or the patching, is wrapped in
 * CommandException.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.cm.ICisService;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CmParametersDelegate;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.VcPluginDelegate;
import com.vmware.o11n.configuration.util.VcPluginHelper;
import com.vmware.o11n.security.util.SharedBootstrap;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

@Parameters(commandNames = VcPluginCommand.NAME, commandDescription = "vCenter plugin configuration.")
public class VcPluginCommand implements BaseCommand {
    public static final String NAME = "vcPlugin";

    @ParametersDelegate
    public CmParametersDelegate cmParams = new CmParametersDelegate();

    @ParametersDelegate
    public VcPluginDelegate vcParams = new VcPluginDelegate();

    public String getName() {
        return NAME;
    }

    @Override
    public void execute() {
        try {
            ICisService cisService = SharedBootstrap.getBean("cisService", ICisService.class);
            List<URI> vcSdkUris = cisService.getVcSdkUris(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword);

            List<String> selectedVcenters = new ArrayList<String>();
            // A null result counts as no vCenters, so patchVcConfig still runs with an empty list.
            if (vcSdkUris != null) {
                for (URI u : vcSdkUris) {
                    selectedVcenters.add(u.toString());
                }
            }

            // The same admin username and password used for the component manager are passed on
            // for patching.
            VcPluginHelper.patchVcConfig(cmParams.ssoAdminUsername, cmParams.ssoAdminPassword, selectedVcenters, vcParams.vcHttpPort);
        } catch (Exception e) {
            throw new CommandException(e);
        }
    }

}
