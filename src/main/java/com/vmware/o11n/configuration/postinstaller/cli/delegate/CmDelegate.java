/*
 * Options naming the Orchestrator host and the SCA script to run, plus an optional SCA service id;
 * hostId is null when omitted.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

public class CmDelegate {
   @Parameter(names = "--vcoHost", description = "Ip or hostname of the vCO service", required = true)
   public String vcoHost;

   @Parameter(names = "--hostId", description = "SCA service id")
   public String hostId;

   @Parameter(names = "--scaScriptName", description = "SCA script name", required = true)
   public String scaScriptName;
}
