/*
 * SSO administration options: the admin login, the user to receive Orchestrator admin access, and
 * an admin group that defaults to "Administrators".
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;
import com.vmware.o11n.configuration.postinstaller.cli.converter.SsoUser;

public class SsoDelegate {
   @Parameter(names = "--adminUsername", description = "SSO admin user name", required = true)
   public String adminUsername;

   @Parameter(names = "--adminPassword", description = "SSO admin password", required = true)
   public String adminPassword;

   /**
    * Given as user@domain and split by SsoUser, so a value without '@' fails during parsing.
    */
   @Parameter(names = "--adminUser", description = "SSO user with administrative access to vCO",
         required = true, converter = SsoUser.class)
   public SsoUser adminUser;

   @Parameter(names = "--adminGroup", description = "SSO group with administrative access to vCO")
   public String adminGroup = "Administrators";
}
