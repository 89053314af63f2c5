/*
 * Subject fields for a generated certificate: the required hostname becomes CN, while name and
 * company are optional and may be null.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

public class MasterCertificateDelegate {
   @Parameter(names = "--hostname", description = "CN field of the DN", required = true)
   public String hostname;

   @Parameter(names = "--name", description = "Used as NAME field")
   public String name;

   @Parameter(names = "--company", description = "Used as O and OU fields of the DN")
   public String company;
}
