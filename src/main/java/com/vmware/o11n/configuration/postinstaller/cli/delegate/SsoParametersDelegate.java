/*
 * The STS and admin URLs of the SSO server, both required and stored as unparsed strings.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

public class SsoParametersDelegate {
   @Parameter(names = "--stsurl", description = "STS url for VMware's sso server", required = true)
   public String stsUrl;

   @Parameter(names = "--adminurl", description = "Admin url for VMware's sso server", required = true)
   public String adminUrl;
}
