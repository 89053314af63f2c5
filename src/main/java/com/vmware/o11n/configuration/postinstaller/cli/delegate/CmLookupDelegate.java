/*
 * Two flags choosing which SSO URIs to look up and print; each defaults to false, and either or
 * both may be given.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

public class CmLookupDelegate {
   @Parameter(names = "--ssoStsUri", description = "lookup sso sts uri and print on stdout as 'sts:<uri>'")
   public Boolean ssoStsUri = false;

   @Parameter(names = "--ssoAdminUri", description = "lookup sso admin uri and print on stdout as 'admin:<uri>'")
   public Boolean ssoAdminUri = false;
}
