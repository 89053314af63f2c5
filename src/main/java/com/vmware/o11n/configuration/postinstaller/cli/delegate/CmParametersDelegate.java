/*
 * Options for the component manager URL and SSO admin credentials; none is required, so each may
 * be null after parsing.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

public class CmParametersDelegate {
   @Parameter(names = "--cmUrl", description = "Component's manager url")
   public String cmUrl;

   @Parameter(names = "--ssoAdminUsername", description = "SSO administrator username")
   public String ssoAdminUsername;

   @Parameter(names = "--ssoAdminPassword", description = "SSO administrator password")
   public String ssoAdminPassword;
}
