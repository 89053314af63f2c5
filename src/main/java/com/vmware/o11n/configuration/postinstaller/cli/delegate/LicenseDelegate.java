/*
 * Licensing options: --type picks the method, and the other fields hold that method's values,
 * serial and owner for serial, and credentials and URL for vc.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;
import com.vmware.o11n.configuration.postinstaller.cli.converter.LicenseType;

public class LicenseDelegate {
   /**
    * Only the type is required, converted by LicenseType from serial, vc, cis or eval in any case.
    * Nothing here checks that the fields listed for the chosen type are present.
    */
   @Parameter(names = "--type", description = "Different ways to license vCO - serial, vc, cis or eval",
         converter = LicenseType.class, required =true)
   public LicenseType type;

   @Parameter(names = "--serial", description = "vCenter serial number to be used by vCO. Used with --type serial")
   public String serial;

   @Parameter(names = "--owner", description = "Owner of the vCenter license. Used with --type serial")
   public String owner;

   @Parameter(names = "--vcAdminUsername", description = "Standalone vCenter username. Used with --type vc")
   public String vcAdminUsername;

   @Parameter(names = "--vcAdminPassword", description = "Standalone vCenter password. Used with --type vc")
   public String vcAdminPassword;

   @Parameter(names = "--vcurl", description = "Standalone vCenter url with format https://<vc ip>/sdk. "
         + "Used with --type vc")
   public String vcUrl;
}
