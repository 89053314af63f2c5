/*
 * Holds which service, vc, sso or vco, a command targets; the option is required and its text is
 * converted by ServiceType.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;
import com.vmware.o11n.configuration.postinstaller.cli.converter.ServiceType;

public class ServiceDelegate {
   @Parameter(names = "--service", description = "One of: vc, sso, vco", required = true, converter = ServiceType.class)
   public ServiceType service;
}
