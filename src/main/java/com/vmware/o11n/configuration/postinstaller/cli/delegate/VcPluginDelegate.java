/*
 * The vCenter HTTP port, kept as a String and "80" unless given.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

public class VcPluginDelegate {
   @Parameter(names = "--vcHttpPort", description = "Http port of the vCenenter")
   public String vcHttpPort = "80";
}
