/*
 * Options for setting up the Orchestrator SSO solution user: the admin user and group, plus
 * optional files for input keys, output keys and the solution user name.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;
import com.vmware.o11n.configuration.postinstaller.cli.SsoSolutionCommand;
import com.vmware.o11n.configuration.postinstaller.cli.converter.SsoUser;

import java.io.File;

public class SsoSolutionDelegate {

    /**
     * Given as user@domain and split into a user name and a domain by SsoUser; a value without '@'
     * fails during parsing.
     */
    @Parameter(names = "--adminUser", description = "SSO user with administrative access to vCO",
            required = true, converter = SsoUser.class)
    public SsoUser adminUser;

    @Parameter(names = "--adminGroup", description = "SSO group with vCO admin users", required = true)
    public String adminGroup;

    /**
     * This option and the two below use the FileConverter nested in SsoSolutionCommand, not the
     * one in the converter package, and stay null when omitted.
     */
    @Parameter(names = "--input-keys", description = "PEM file with encoded certificate and private key", required = false, converter=SsoSolutionCommand.FileConverter.class)
    public File input;

    @Parameter(names = "--output-keys", description = "Target file, where the keys for VCO solution user will be returned", required = false, converter=SsoSolutionCommand.FileConverter.class)
    public File output;

    @Parameter(names = "--output-solution-info", description = "Target file, where the name of the solution user will be returned.", required = false, converter=SsoSolutionCommand.FileConverter.class)
    public File solutionUserInfo;

}
