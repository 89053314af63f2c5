/*
 * Orchestrator administrator username and password options; neither is required, so either may be
 * null.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

public class PluginsDelegate {
   @Parameter(names = "--vcoUsername", description = "vCO administrator username")
   public String vcoUsername;

   @Parameter(names = "--vcoPassword", description = "vCO administrator password")
   public String vcoPassword;
}
