/*
 * Database credentials and JDBC URL with the same option names as DbParametersDelegate; here,
 * unlike there, every option must be given.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

public class SstDelegate {
   @Parameter(names = "--dbUsername", description = "Username for the database", required = true)
   public String dbUsername;

   @Parameter(names = "--dbPassword", description = "Password for the database", required = true)
   public String dbPassword;

   @Parameter(names = "--jdbcUrl", description = "Jdbc url to the database. Should be "
         + "jdbc:postgresql://<host>:<port>/<database>", required = true)
   public String jdbcUrl;
}
