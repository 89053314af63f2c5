/*
 * Prints the SSO endpoints chosen by flags, each fetched from the cisService bean with the
 * component-manager URL and the admin credentials.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.cm.ICisService;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CmLookupDelegate;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CmParametersDelegate;
import com.vmware.o11n.security.util.SharedBootstrap;

@Parameters(commandNames = CmLookupCommand.NAME, commandDescription = "Looks up the SSO endpoints in the component manager")
public class CmLookupCommand implements BaseCommand {
    public static final String NAME = "cmlookup";

    @ParametersDelegate
    public CmParametersDelegate cmParams = new CmParametersDelegate();

    @ParametersDelegate
    public CmLookupDelegate params = new CmLookupDelegate();

    public String getName() {
        return NAME;
    }

    @Override
    public void execute() {
        ICisService cisService = SharedBootstrap.getBean("cisService", ICisService.class);
        // The sts: and admin: prefixes tell the two lines apart. With both flags the STS line
        // comes first, and with neither flag nothing is printed.
        if (params.ssoStsUri) {
            System.out.println("sts:" + cisService.getSsoStsUri(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword));
        }
        if (params.ssoAdminUri) {
            System.out.println("admin:" + cisService.getSsoAdminUri(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword));
        }
    }
}
